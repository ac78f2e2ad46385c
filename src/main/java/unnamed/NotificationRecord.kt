package unnamed

/** A push notification as the Adobe channels know it: the message and its delivery. */
data class NotificationRecord(
    val messageId: String? = null,
    val deliveryId: String? = null
) {
    companion object {
        fun fromList(list: List<Any?>): NotificationRecord = NotificationRecord(list[0] as String?, list[1] as String?)
    }

    fun toList(): List<Any?> = listOf(messageId, deliveryId)
}
