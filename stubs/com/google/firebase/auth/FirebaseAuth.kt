// Stand-in for Firebase Auth (a sign-in service): a process-wide signed-in user. Anonymous users
// get a random uid; Google users come from a stand-in Google ID token, a JSON object with the
// account's "email" and optional "name" and "picture" (see GoogleIdTokenCredential), and get a
// uid that stays the same for the same email. Listeners are told on the changing thread.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.completedTask
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class FirebaseAuth private constructor() {
    private val listeners = mutableListOf<AuthStateListener>()
    private val lock = Any()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    /** The listener is told at once, and again whenever the current user changes. */
    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(lock) {
            listeners += listener
            listener.onAuthStateChanged(this)
        }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(lock) { listeners -= listener }
    }

    /** Keeps a signed-in anonymous user; otherwise signs in a new one. */
    fun signInAnonymously(): Task<AuthResult> = completedTask {
        synchronized(lock) {
            val user = currentUser?.takeIf { it.isAnonymous }
                ?: FirebaseUser(randomUid(), isAnonymous = true, displayName = null, email = null, photoUrl = null)
            switchTo(user)
            AuthResult(user)
        }
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = completedTask {
        val user = googleUser(credential)
        synchronized(lock) { switchTo(user) }
        AuthResult(user)
    }

    fun signOut() {
        synchronized(lock) { switchTo(null) }
    }

    private fun switchTo(user: FirebaseUser?) {
        if (user === currentUser) return
        currentUser = user
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    private fun googleUser(credential: AuthCredential): FirebaseUser {
        val token = requireNotNull(credential.idToken) { "The stand-in signs in with a Google ID token only" }
        val claims = try {
            JSONObject(token)
        } catch (e: JSONException) {
            throw IllegalArgumentException("Malformed Google ID token", e)
        }
        val email = claims.optString("email").ifEmpty { throw IllegalArgumentException("The Google ID token has no email") }
        return FirebaseUser(
            uid = UUID.nameUUIDFromBytes("google:${email.lowercase()}".toByteArray()).toString().replace("-", ""),
            isAnonymous = false,
            displayName = claims.optString("name").ifEmpty { null },
            email = email,
            photoUrl = claims.optString("picture").ifEmpty { null }?.let(Uri::parse),
        )
    }

    private fun randomUid() = UUID.randomUUID().toString().replace("-", "")

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance(): FirebaseAuth = instance
    }
}
