/*
 * Holds one watch entry and converts it to and from a positional list of name, optional imageUrl
 * and relatedGuids, read back by index.
 */
package unnamed

data class VTOWatch(
  val name: String,
  val imageUrl: String?,
  val relatedGuids: List<String?>,
) {
  fun toList(): List<Any?> {
    return listOf(
      name,
      imageUrl,
      relatedGuids,
    )
  }

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): VTOWatch {
      val name = pigeonVar_list[0] as String
      val imageUrl = pigeonVar_list[1] as String?
      val relatedGuids = pigeonVar_list[2] as List<String?>
      return VTOWatch(name, imageUrl, relatedGuids)
    }
  }
}
