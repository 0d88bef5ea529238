/*
 * Signs a user into Firebase with a Google account: the Credential Manager lets the user pick an
 * account, and AuthRepository exchanges the returned Google ID token for a FirebaseUser. The core
 * function reports the outcome as a Result, and the screen form unpacks it into loading, success
 * and error callbacks.
 */
package tv.briratec.app.mobile.auth

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseUser
import tv.briratec.app.data.repository.AuthRepository

// ── Google Sign-In (Android) ──────────────────────────────────────────────────

private const val WEB_CLIENT_ID =
    "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

/**
 * Any exception from the account picker, token parsing or Firebase sign-in becomes a failed Result
 * instead of propagating.
 */
suspend fun signInWithGoogle(context: Context): Result<FirebaseUser> = runCatching {
    val credentialManager = CredentialManager.create(context)
    // Passing false lets the picker offer every Google account on the device, not only ones that
    // have already authorized the app.
    val googleIdOption = GetGoogleIdOption.Builder()
        .setFilterByAuthorizedAccounts(false)
        .setServerClientId(WEB_CLIENT_ID)
        .build()
    val request = GetCredentialRequest.Builder()
        .addCredentialOption(googleIdOption)
        .build()
    val result = credentialManager.getCredential(context, request)
    // createFrom throws if the returned credential data is not a Google ID token, which
    // runCatching turns into a failure.
    val googleCredential = GoogleIdTokenCredential.createFrom(result.credential.data)
    AuthRepository().signInWithGoogleIdToken(googleCredential.idToken)
}

/**
 * Screen form: clears the loading flag on every outcome, then hands the user on or reports the
 * failure through setError.
 */
suspend fun signInWithGoogle(
    context: Context,
    onSignedIn: (FirebaseUser?) -> Unit,
    setSigningIn: (Boolean) -> Unit,
    setError: (String?) -> Unit,
) {
    // The loading flag is cleared before the user is handed on or the error is set.
    signInWithGoogle(context)
        .onSuccess { user ->
            setSigningIn(false)
            onSignedIn(user)
        }
        .onFailure { error ->
            setSigningIn(false)
            // With a null message, the text ends in "no message" after the exception's class name.
            setError("Couldn't sign in with Google: ${error::class.simpleName}: ${error.message ?: "no message"}")
        }
}
