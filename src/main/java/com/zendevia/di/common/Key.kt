package com.zendevia.di.common

/** What a scope resolves: a type under a qualifier. */
data class Key<T>(val cls: Class<T>, val qualifier: String)

/** Primitive classes are keyed as their boxed class, so `Boolean::class.java` and `javaObjectType` meet. */
@Suppress("UNCHECKED_CAST")
fun <T> createKey(qualifier: String?, cls: Class<T>): Key<T> =
    Key((cls as Class<Any>).kotlin.javaObjectType as Class<T>, qualifier.orEmpty())

/** A value handed to a factory at resolution time. */
class DiParameter(val value: Any?, val qualifier: String = "")

class ParametersHolder(val list: List<DiParameter> = emptyList()) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getOrNull(cls: Class<T>, qualifier: String = ""): T? {
        val boxed = (cls as Class<Any>).kotlin.javaObjectType
        return list.firstOrNull { it.qualifier == qualifier && boxed.isInstance(it.value) }?.value as T?
    }
}
