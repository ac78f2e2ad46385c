package responses

/** The consent server's country lookup. */
class CountryResponse(
    private val country: String? = null,
    private val state: String? = null,
    private val defaultCategory: String? = null,
    private val behavior: String? = null,
    private val gdprApplies: Boolean? = null
) {
    fun getCountry() = country

    fun getState() = state

    fun getDefaultCategory() = defaultCategory

    fun getBehavior() = behavior

    fun getGdprApplies() = gdprApplies
}

/** The consent server's config: Google consent mode defaults and the advertiser consent config, each JSON text. */
class ConfigResponse(private val gcmDefaults: String? = null, private val advertiserConsentConfig: String? = null) {
    fun getGcmDefaults() = gcmDefaults

    fun getAdvertiserConsentConfig() = advertiserConsentConfig
}
