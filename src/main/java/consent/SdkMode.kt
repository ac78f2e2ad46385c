package consent

/** Standard consent, or the IAB TCF v2.2 framework (TC string and in-app TC data). */
enum class SdkMode { Standard, IabTCFv_2_2 }
