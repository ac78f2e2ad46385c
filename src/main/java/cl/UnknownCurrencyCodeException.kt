package cl

/** A currency code that has no CurrencyCode constant. */
class UnknownCurrencyCodeException : IllegalArgumentException()
