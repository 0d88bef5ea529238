// Stand-in for the Google ID library's GoogleIdTokenCredential: a Google ID token carried in a
// credential's Bundle. The stand-in token is a JSON object with "email" and, when the account has
// one, "name" (and FirebaseAuth's stand-in also reads an optional "picture" URL).
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.Credential

class GoogleIdTokenCredential internal constructor(val idToken: String) :
    Credential(Bundle().apply { putString(KEY_ID_TOKEN, idToken) }) {

    companion object {
        private const val KEY_ID_TOKEN = "google_id_token"

        fun createFrom(data: Bundle): GoogleIdTokenCredential {
            val idToken = requireNotNull(data.getString(KEY_ID_TOKEN)) { "The data holds no Google ID token" }
            return GoogleIdTokenCredential(idToken)
        }
    }
}
