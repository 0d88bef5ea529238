/*
 * Tests AuthRepository's TV pairing against the pairing_codes collection: one document per code,
 * with status, googleIdToken and expiresAt fields, and the states that observePairingDoc derives
 * from them. The round trip goes from start (anonymous sign-in and a pending document), through
 * watching and the test writing the completion the way the other device would, to Google sign-in
 * with the token and finishPairing deleting the document. Every code written is kept in written,
 * so tearDown deletes it and signs out before the next test.
 */
package tv.briratec.app.data.repository

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.briratec.app.data.repository.AuthRepository.PairingDocState

/**
 * TV pairing. The Error state (a snapshot listener error) is not covered: the in-memory Firestore
 * stand-in never reports listener errors.
 */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val codes = FirebaseFirestore.getInstance().collection("pairing_codes")
    private val written = mutableListOf<String>()

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        // Deletes every document these tests created, including the code finishPairing should
        // already have removed.
        written.forEach { codes.document(it).delete() }
    }

    @Test
    fun pairingRoundTrip() = runBlocking {
        val repo = AuthRepository()
        val before = System.currentTimeMillis()
        val session = repo.startPairing()
        val code = session.code.also { written += it }
        assertTrue(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
        assertTrue(code, Regex("[ABCDEFGHJKLMNPQRSTUVWXYZ23456789]{8}").matches(code))
        assertTrue(session.qrPayload.endsWith("?code=$code"))
        val doc = codes.document(code).get().result
        assertEquals("pending", doc.getString("status"))
        // Measured from before the call, so five minutes plus up to 5 s of test time passes.
        val ttl = doc.getDate("expiresAt")!!.time - before
        assertTrue("ttl $ttl", ttl in 300_000L..305_000L)

        // Turns the flow into a channel, so each state can be received in turn inside the timeout.
        val states = repo.observePairingDoc(code).produceIn(this)
        withTimeout(5_000) {
            assertEquals(PairingDocState.Pending, states.receive())
            val token = """{"email":"tv@example.com","name":"TV"}"""
            // set replaces the whole document, so expiresAt is written again to keep the code
            // unexpired.
            codes.document(code).set(mapOf("status" to "completed", "googleIdToken" to token, "expiresAt" to doc.getDate("expiresAt")))
            assertEquals(PairingDocState.Completed(token), states.receive())
            // The user's email comes from the token's email field, as the assertion below checks.
            val user = repo.signInWithGoogleIdToken(token)
            assertFalse(user.isAnonymous)
            assertEquals(user.uid, FirebaseAuth.getInstance().currentUser?.uid)
            assertEquals("tv@example.com", user.email)
        }
        // Stops the producing coroutine; runBlocking would otherwise wait for that child before
        // returning.
        states.cancel()
        repo.finishPairing(code)
        assertFalse(codes.document(code).get().result.exists())
    }

    @Test
    fun pastExpiryOnlyACompletedDocWithTokenCounts() = runBlocking {
        val past = Date(System.currentTimeMillis() - 1_000)
        // Once expiresAt has passed, both pending and completed documents read as Expired, except
        // a completed one that carries a googleIdToken, which still reads as Completed.
        val cases = mapOf(
            mapOf("status" to "pending", "expiresAt" to past) to PairingDocState.Expired,
            mapOf("status" to "completed", "expiresAt" to past) to PairingDocState.Expired,
            mapOf("status" to "completed", "googleIdToken" to "t", "expiresAt" to past) to PairingDocState.Completed("t"),
        )
        for ((fields, expected) in cases) {
            codes.document("EXPIRED2").set(fields)
            // Every case overwrites the same document, and a fresh repository's first emitted
            // state is compared.
            assertEquals(expected, AuthRepository().observePairingDoc("EXPIRED2").first())
        }
        // Added once after the loop, because all three cases share this one id.
        written += "EXPIRED2"
    }
}
