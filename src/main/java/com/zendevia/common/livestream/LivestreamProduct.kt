package com.zendevia.common.livestream

/** A product of a livestream as its channel events name it: the feed product's id. */
data class LivestreamProduct(val id: String)
