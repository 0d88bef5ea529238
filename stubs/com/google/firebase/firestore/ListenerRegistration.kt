// Stand-in for Cloud Firestore's ListenerRegistration: remove() stops a snapshot listener of the
// in-memory store.
package com.google.firebase.firestore

fun interface ListenerRegistration {
    fun remove()
}
