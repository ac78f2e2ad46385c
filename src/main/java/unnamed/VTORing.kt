/*
 * Holds one ring's guid, color and colorName, and converts it to and from a positional list whose
 * order fromList reads back by index.
 */
package unnamed

data class VTORing(val guid: String, val color: String, val colorName: String) {
  fun toList(): List<Any?> {
    return listOf(
      guid,
      color,
      colorName,
    )
  }

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): VTORing {
      val guid = pigeonVar_list[0] as String
      val color = pigeonVar_list[1] as String
      val colorName = pigeonVar_list[2] as String
      return VTORing(guid, color, colorName)
    }
  }
}
