/*
 * Carries a watch case record as a three-entry positional list. fromList and toList share one
 * order (watchName, size, relatedGuids), and only the entries inside relatedGuids may be null.
 */
package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class VTOCase (
  val watchName: String,
  val size: String,
  val relatedGuids: List<String?>
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): VTOCase {
      val watchName = pigeonVar_list[0] as String
      val size = pigeonVar_list[1] as String
      val relatedGuids = pigeonVar_list[2] as List<String?>
      return VTOCase(watchName, size, relatedGuids)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      watchName,
      size,
      relatedGuids,
    )
  }
}
