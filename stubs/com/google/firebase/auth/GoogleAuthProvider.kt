// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a (stand-in) Google ID token for
// FirebaseAuth.signInWithCredential. Access tokens are accepted but the stand-in cannot use them.
package com.google.firebase.auth

object GoogleAuthProvider {
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential {
        require(idToken != null || accessToken != null) { "An ID token or an access token is needed" }
        return AuthCredential(idToken)
    }
}
