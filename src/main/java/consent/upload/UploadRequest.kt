package consent.upload

/** A consent report sent to the consent server. */
data class UploadRequest(
    val userId: String,
    val country: String,
    val optedIn: List<String>,
    val date: String,
    val platform: String,
    val ip: String,
    val appId: String
)
