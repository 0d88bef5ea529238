// Stand-in for Jetpack Credential Manager's GetCredentialResponse: the credential a sign-in got.
package androidx.credentials

class GetCredentialResponse internal constructor(val credential: Credential)
