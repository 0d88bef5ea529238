// Stand-in for Cloud Firestore's SetOptions: its one option, merge, makes DocumentReference.set
// merge into the stored document instead of replacing it.
package com.google.firebase.firestore

class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()

        fun merge(): SetOptions = MERGE
    }
}
