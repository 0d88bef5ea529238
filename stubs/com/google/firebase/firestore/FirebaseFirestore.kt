// Stand-in for Cloud Firestore (a server): an in-memory, process-wide document store. Documents
// live at "collection/id"; snapshot listeners are told at once and after every change, on the
// writing thread.
package com.google.firebase.firestore

import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore private constructor() {
    private val documents = ConcurrentHashMap<String, Map<String, Any?>>()
    private val listeners = HashMap<String, MutableList<Registration>>()
    private val lock = Any()

    /** Set by a test only: while set, every get() fails with it, as a read does offline. */
    @Volatile var readFailure: Exception? = null

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, checkSegment(collectionPath))

    internal fun read(path: String) = DocumentSnapshot(documents[path])

    /** Replaces the document at [path] with what [change] makes of it (null: no document). */
    internal fun write(path: String, change: (Map<String, Any?>?) -> Map<String, Any?>?) {
        synchronized(lock) {
            val before = documents[path]
            val after = change(before)
            if (after == null) documents.remove(path) else documents[path] = after
            if (after != before) {
                val snapshot = DocumentSnapshot(after)
                listeners[path].orEmpty().toList().forEach { it.listener(snapshot, null) }
            }
        }
    }

    internal fun listen(path: String, listener: SnapshotListener): ListenerRegistration =
        synchronized(lock) {
            val registration = Registration(path, listener)
            listeners.getOrPut(path) { mutableListOf() } += registration
            listener(read(path), null)
            registration
        }

    private inner class Registration(
        private val path: String,
        val listener: SnapshotListener,
    ) : ListenerRegistration {
        override fun remove() {
            synchronized(lock) { listeners[path]?.remove(this) }
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        fun getInstance(): FirebaseFirestore = instance
    }
}

internal typealias SnapshotListener = (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit

/** The stand-in takes single names for collections and documents, not slash-separated paths. */
internal fun checkSegment(name: String): String {
    require(name.isNotEmpty() && '/' !in name) { "Invalid collection or document name: '$name'" }
    return name
}
