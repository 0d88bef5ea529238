// Stand-in for the Google ID library's GetGoogleIdOption: asks Credential Manager for a Google ID
// token. It takes the first Google account on the device (DeviceAccounts); with
// filterByAuthorizedAccounts, only an account that already signed in to this server client id.
package com.google.android.libraries.identity.googleid

import androidx.credentials.Credential
import androidx.credentials.CredentialOption
import org.json.JSONObject

class GetGoogleIdOption private constructor(
    private val serverClientId: String,
    private val filterByAuthorizedAccounts: Boolean,
) : CredentialOption() {
    override fun findCredential(): Credential? {
        val account = DeviceAccounts.pick(serverClientId, filterByAuthorizedAccounts) ?: return null
        // The stand-in ID token: a JSON object that the stand-in FirebaseAuth reads.
        val idToken = JSONObject()
            .put("email", account.email)
            .put("name", account.displayName)
            .toString()
        return GoogleIdTokenCredential(idToken)
    }

    class Builder {
        private var serverClientId: String? = null
        private var filterByAuthorizedAccounts = true

        fun setFilterByAuthorizedAccounts(filterByAuthorizedAccounts: Boolean): Builder = apply {
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts
        }

        fun setServerClientId(serverClientId: String): Builder = apply {
            this.serverClientId = serverClientId
        }

        fun build(): GetGoogleIdOption {
            val clientId = serverClientId
            require(!clientId.isNullOrEmpty()) { "A server client id is needed" }
            return GetGoogleIdOption(clientId, filterByAuthorizedAccounts)
        }
    }
}
