// Stand-in for Cloud Firestore's DocumentReference: reads, writes and watches one document of the
// in-memory store. Writes keep a deep copy of the data; every task completes at once.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.completedTask
import java.util.Date

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
) {
    fun get(): Task<DocumentSnapshot> = completedTask { firestore.readFailure?.let { throw it } ?: firestore.read(path) }

    /**
     * Without options, replaces the whole document. With [SetOptions.merge], nested maps are
     * merged key by key into the stored document and any other value is replaced.
     */
    fun set(data: Map<String, Any?>, options: SetOptions? = null): Task<Void?> = completedTask {
        val fields = copyFields(data)
        firestore.write(path) { old -> if (old == null || options == null) fields else merge(old, fields) }
        null
    }

    fun delete(): Task<Void?> = completedTask {
        firestore.write(path) { null }
        null
    }

    fun addSnapshotListener(
        listener: (snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) -> Unit,
    ): ListenerRegistration = firestore.listen(path, listener)
}

private fun merge(old: Map<String, Any?>, new: Map<String, Any?>): Map<String, Any?> =
    old + new.mapValues { (key, value) ->
        val existing = old[key]
        @Suppress("UNCHECKED_CAST")
        if (existing is Map<*, *> && value is Map<*, *>) {
            merge(existing as Map<String, Any?>, value as Map<String, Any?>)
        } else {
            value
        }
    }

private fun copyFields(map: Map<*, *>): Map<String, Any?> =
    map.entries.associate { (key, value) ->
        require(key is String && key.isNotEmpty()) { "Field names must be non-empty strings: $key" }
        key to copyValue(value)
    }

/** The value types a document holds: strings, numbers, booleans, dates, lists and maps. */
private fun copyValue(value: Any?): Any? = when (value) {
    null, is String, is Number, is Boolean -> value
    is Date -> Date(value.time)
    is List<*> -> value.map(::copyValue)
    is Map<*, *> -> copyFields(value)
    else -> throw IllegalArgumentException("Unsupported field value: ${value.javaClass.name}")
}
