// Stand-in for Cloud Firestore's CollectionReference: names a collection of the in-memory store.
package com.google.firebase.firestore

class CollectionReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val name: String,
) {
    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, "$name/${checkSegment(documentPath)}")
}
