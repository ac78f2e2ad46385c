package com.zendevia.common.locale

import java.util.Locale

/** The locale prices and texts are formatted in (the SDK's language). */
interface LocaleProvider {
    val locale: Locale
}

/** The default locale of the process (the SDK's language switch sets it). */
object DefaultLocaleProvider : LocaleProvider {
    override val locale: Locale get() = Locale.getDefault()
}
