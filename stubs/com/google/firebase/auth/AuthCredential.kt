// Stand-in for Firebase Auth's AuthCredential: what the stand-in FirebaseAuth signs in with.
package com.google.firebase.auth

class AuthCredential internal constructor(internal val idToken: String?)
