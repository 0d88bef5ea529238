// Stand-in for Jetpack Credential Manager (a sign-in service): instead of showing a picker, it asks
// each option of the request for a credential and hands back the first one found.
package androidx.credentials

import android.content.Context
import androidx.credentials.exceptions.NoCredentialException

class CredentialManager private constructor() {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val credential = request.credentialOptions.firstNotNullOfOrNull { it.findCredential() }
            ?: throw NoCredentialException("No credentials available")
        return GetCredentialResponse(credential)
    }

    companion object {
        fun create(context: Context): CredentialManager = CredentialManager()
    }
}
