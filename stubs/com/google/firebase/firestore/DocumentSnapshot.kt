// Stand-in for Cloud Firestore's DocumentSnapshot: one document of the in-memory store as read at
// one moment. A date is stored and handed back as a java.util.Date.
package com.google.firebase.firestore

import java.util.Date

class DocumentSnapshot internal constructor(private val fields: Map<String, Any?>?) {
    fun exists(): Boolean = fields != null

    fun get(field: String): Any? = fields?.get(field)

    fun getString(field: String): String? = typed(field)

    fun getDate(field: String): Date? = typed<Date>(field)?.let { Date(it.time) }

    private inline fun <reified T> typed(field: String): T? = when (val value = get(field)) {
        null -> null
        is T -> value
        else -> throw RuntimeException("Field '$field' is not a ${T::class.java.name}")
    }
}
