// Stand-in for Jetpack Credential Manager's NoCredentialException: thrown by the stand-in
// CredentialManager when no option finds a credential (e.g. no Google account on the device).
package androidx.credentials.exceptions

class NoCredentialException(errorMessage: CharSequence? = null) : Exception(errorMessage?.toString())
