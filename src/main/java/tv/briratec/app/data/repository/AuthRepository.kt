package tv.briratec.app.data.repository

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import java.security.SecureRandom
import java.util.Date

/**
 * Auth helper za Android TV. TV se prijavljuje kroz QR pairing:
 *   1. TV: signInAnonymously() ako nema aktivnog korisnika.
 *   2. TV: generise 8-char pairing code u /pairing_codes/{code} sa status=pending i expiresAt.
 *   3. TV: QR payload je `PAIRING_WEB_URL?code={code}`; TV slusa listener na ovom dokumentu.
 *   4. TV: kad dokument ima status=completed + googleIdToken → signInWithCredential(GoogleAuthProvider).
 */
class AuthRepository {

    private val auth = FirebaseAuth.getInstance()
    private val firestore = FirebaseFirestore.getInstance()
    private val secureRandom = SecureRandom()

    fun getCurrentUser(): FirebaseUser? = auth.currentUser

    fun observeCurrentUser(): Flow<FirebaseUser?> = callbackFlow {
        val listener = FirebaseAuth.AuthStateListener { fa ->
            trySend(fa.currentUser)
        }
        auth.addAuthStateListener(listener)
        awaitClose { auth.removeAuthStateListener(listener) }
    }

    /**
     * Anonimni sign-in ako TV jos nema prijavljenog korisnika.
     */
    private suspend fun ensureTvSession() {
        if (auth.currentUser == null) {
            auth.signInAnonymously().await()
        }
    }

    suspend fun startPairing(): PairingSession {
        // Reuses any existing session and signs in anonymously only when no user is present, so
        // the Firestore write runs as some user.
        ensureTvSession()
        // Generate an 8-char uppercase code (bez 0/O i 1/I).
        val code = generatePairingCode()
        val expiresAt = Date(System.currentTimeMillis() + PAIRING_TTL_MILLIS)
        firestore.collection(PAIRING_COLLECTION).document(code).set(
            mapOf(
                "status" to STATUS_PENDING,
                "createdAt" to Date(),
                "expiresAt" to expiresAt
            )
        ).await()
        return PairingSession(code = code, qrPayload = "$PAIRING_WEB_URL?code=$code")
    }

    /**
     * Listener za pairing_codes/{code} dokument. Emit-uje PairingDocState pri svakoj promeni
     * (npr. completed + googleIdToken). Listener se uklanja kad se flow zatvori.
     */
    fun observePairingDoc(code: String): Flow<PairingDocState> = callbackFlow {
        val registration = firestore.collection(PAIRING_COLLECTION).document(code)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    trySend(PairingDocState.Error(error))
                    return@addSnapshotListener
                }
                val status = snapshot?.getString("status")
                val token = snapshot?.getString("googleIdToken")
                val expiresAt = snapshot?.getDate("expiresAt")
                // A missing expiresAt, or a deleted or missing document (all fields null), counts
                // as not expired and reports Pending. Expiry is judged by this device's clock.
                val expired = expiresAt?.before(Date()) == true
                val state = when {
                    // Completed is checked before expiry, so a completed document with a token
                    // wins even past expiresAt. Completed without a token falls through to the
                    // expiry check.
                    status == STATUS_COMPLETED && token != null -> PairingDocState.Completed(token)
                    expired -> PairingDocState.Expired
                    else -> PairingDocState.Pending
                }
                trySend(state)
            }
        awaitClose { registration.remove() }
    }

    /**
     * Koristi googleIdToken da signira TV-a u Firebase kao Google user.
     */
    suspend fun signInWithGoogleIdToken(idToken: String): FirebaseUser {
        // Only the Google ID token is used. The access token is passed as null.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        val result = auth.signInWithCredential(credential).await()
        return result.user ?: throw IllegalStateException("Firebase sign-in vrati prazen korisnik.")
    }

    /**
     * Brise pairing_codes/{code} dokument; greska se samo loguje.
     */
    suspend fun finishPairing(code: String) {
        // A failed delete is only logged. Pairing still counts as finished, and the document stays
        // until removed elsewhere.
        runCatching { firestore.collection(PAIRING_COLLECTION).document(code).delete().await() }
            .onFailure { Log.w(TAG, "Ne uspea brisenje na pairing dokument", it) }
    }

    fun signOut() {
        auth.signOut()
    }

    private fun generatePairingCode(): String {
        return (1..PAIRING_CODE_LENGTH)
            .map { PAIRING_CODE_ALPHABET[secureRandom.nextInt(PAIRING_CODE_ALPHABET.length)] }
            .joinToString("")
    }

    data class PairingSession(val code: String, val qrPayload: String)

    sealed interface PairingDocState {
        data object Pending : PairingDocState
        data class Completed(val googleIdToken: String) : PairingDocState
        data object Expired : PairingDocState
        data class Error(val throwable: Throwable) : PairingDocState
    }

    private companion object {
        const val TAG = "AuthRepository"
        const val PAIRING_COLLECTION = "pairing_codes"
        const val STATUS_PENDING = "pending"
        const val STATUS_COMPLETED = "completed"
        const val PAIRING_CODE_LENGTH = 8
        // Bez 0/O i 1/I.
        const val PAIRING_CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        /**
         * 5 * 60 * 1000 = 300,000 ms, which is five minutes.
         */
        const val PAIRING_TTL_MILLIS = 5 * 60 * 1000L
        const val PAIRING_WEB_URL = "https://pairing.example/pair"
    }
}
