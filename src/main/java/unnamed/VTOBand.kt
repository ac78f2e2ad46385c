/*
 * Carries one watch band record across the channel as a positional list. fromList reads six
 * entries by index and toList writes them back in the same order, so both must change together
 * whenever fields are added or reordered. Only colorName and imageUrl may be null.
 */
package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class VTOBand (
  val name: String,
  val watchName: String,
  val caseSize: String,
  val colorName: String?,
  val imageUrl: String?,
  val relatedGuids: List<String?>
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): VTOBand {
      val name = pigeonVar_list[0] as String
      val watchName = pigeonVar_list[1] as String
      val caseSize = pigeonVar_list[2] as String
      val colorName = pigeonVar_list[3] as String?
      val imageUrl = pigeonVar_list[4] as String?
      val relatedGuids = pigeonVar_list[5] as List<String?>
      return VTOBand(name, watchName, caseSize, colorName, imageUrl, relatedGuids)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      name,
      watchName,
      caseSize,
      colorName,
      imageUrl,
      relatedGuids,
    )
  }
}
