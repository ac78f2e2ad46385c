/*
 * Carries a color option as a six-entry positional list, read by fromList and written by toList in
 * one shared order. The guids list comes first, and the non-null color and name come last.
 * watchName, caseSize and bandName may be null.
 */
package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class VTOColor (
  val guids: List<String?>,
  val watchName: String?,
  val caseSize: String?,
  val bandName: String?,
  val color: String,
  val name: String
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): VTOColor {
      val guids = pigeonVar_list[0] as List<String?>
      val watchName = pigeonVar_list[1] as String?
      val caseSize = pigeonVar_list[2] as String?
      val bandName = pigeonVar_list[3] as String?
      val color = pigeonVar_list[4] as String
      val name = pigeonVar_list[5] as String
      return VTOColor(guids, watchName, caseSize, bandName, color, name)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      guids,
      watchName,
      caseSize,
      bandName,
      color,
      name,
    )
  }
}
