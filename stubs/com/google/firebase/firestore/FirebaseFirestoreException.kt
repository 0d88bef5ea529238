// Stand-in for Cloud Firestore's FirebaseFirestoreException: the error type of snapshot
// listeners. The in-memory store never fails, so listeners always get null.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String) : Exception(message)
