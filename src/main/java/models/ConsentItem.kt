package models

/** One entry of the stored consent: a category and its value. */
data class ConsentItem(val name: String, val value: String)
