package viewcreation

import device.DeviceDimensions

/** The name ViewCreationHolder uses. */
typealias ViewCreationMeta = ViewCreationMeta2

/**
 * As a data class, equality and hashing use all three fields.
 */
@Suppress("unused")
data class ViewCreationMeta2(
    val deviceDimensions: DeviceDimensions,
    val statusBarHeight: Int,
    val navigationBarHeight: Int,
) {
    override fun toString(): String =
        "ViewCreationMeta(deviceDimensions=$deviceDimensions, statusBarHeight=$statusBarHeight, navigationBarHeight=$navigationBarHeight)"
}
