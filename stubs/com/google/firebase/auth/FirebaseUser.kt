// Stand-in for Firebase Auth's FirebaseUser: a user signed in to the stand-in FirebaseAuth.
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser internal constructor(
    val uid: String,
    val isAnonymous: Boolean,
    val displayName: String?,
    val email: String?,
    val photoUrl: Uri?,
)
