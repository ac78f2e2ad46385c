package com.zendevia.feed.internal.remote.mapper

/** Handed to MoneyRemoteMapper, which maps the codes itself. */
internal class CurrencyCodeMapper
