package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class VTOProduct (
  val id: String,
  val name: String,
  val sizeInMM: Double
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): VTOProduct {
      val id = pigeonVar_list[0] as String
      val name = pigeonVar_list[1] as String
      // sizeInMM must arrive as a Double; a boxed Int fails this cast.
      val sizeInMM = pigeonVar_list[2] as Double
      return VTOProduct(id, name, sizeInMM)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      id,
      name,
      sizeInMM,
    )
  }
}
