package tv.briratec.app.mobile

import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.FlowCollector

/**
 * Stores every signed-in user emitted by the auth flow in the given state.
 */
internal class CurrentUserCollector(
    private val currentUserState: MutableState<FirebaseUser?>,
) : FlowCollector<FirebaseUser?> {
    /**
     * A null emission clears the state, and every emission overwrites the previously stored user.
     */
    override suspend fun emit(value: FirebaseUser?) {
        currentUserState.value = value
    }
}
