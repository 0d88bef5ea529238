// Stand-in for Jetpack Credential Manager's GetCredentialRequest: the options a sign-in asks for.
package androidx.credentials

class GetCredentialRequest private constructor(internal val credentialOptions: List<CredentialOption>) {
    /**
     * Options only; the androidx builder also sets an origin and preferences.
     */
    class Builder {
        private val options = mutableListOf<CredentialOption>()

        fun addCredentialOption(credentialOption: CredentialOption): Builder = apply {
            options += credentialOption
        }

        fun build(): GetCredentialRequest {
            require(options.isNotEmpty()) { "A request needs at least one credential option" }
            return GetCredentialRequest(options.toList())
        }
    }
}
