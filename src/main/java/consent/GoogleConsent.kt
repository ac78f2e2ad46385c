package consent

/** The Google consent mode values ("granted"/"denied") the consent page saved. */
class GoogleConsent(
    private val adStorage: String,
    private val analyticsStorage: String,
    private val adUserData: String,
    private val adPersonalization: String
) {
    fun getAdStorage() = adStorage

    fun getAnalyticsStorage() = analyticsStorage

    fun getAdUserData() = adUserData

    fun getAdPersonalization() = adPersonalization
}
