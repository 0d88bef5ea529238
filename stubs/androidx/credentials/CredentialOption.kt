// Stand-in for Jetpack Credential Manager's CredentialOption: one kind of credential a request
// asks for. Each option finds its credential itself, playing the part of its provider.
package androidx.credentials

abstract class CredentialOption {
    /** The credential the user would pick for this option, or null when there is none. */
    internal abstract fun findCredential(): Credential?
}
