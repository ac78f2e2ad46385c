/*
 * Value type for a device's dimensions plus its status and navigation bar heights. toString lists
 * all three fields by name.
 */
package viewcreation

import device.DeviceDimensions

@Suppress("unused")
data class ViewCreationMeta(
    val deviceDimensions: DeviceDimensions,
    val statusBarHeight: Int,
    val navigationBarHeight: Int,
) {
    override fun toString(): String =
        "ViewCreationMeta(deviceDimensions=$deviceDimensions, statusBarHeight=$statusBarHeight, navigationBarHeight=$navigationBarHeight)"
}
