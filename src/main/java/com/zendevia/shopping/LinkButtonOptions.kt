package com.zendevia.shopping

/**
 * @property isVisible defines the visibility of the product link
 */
data class LinkButtonOptions(val isVisible: Boolean = true)
