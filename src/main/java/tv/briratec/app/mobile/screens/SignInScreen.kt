package tv.briratec.app.mobile.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.launch
import tv.briratec.app.mobile.auth.signInWithGoogle

@Composable
fun SignInScreen(onSignedIn: (FirebaseUser) -> Unit) {
    val context: Context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Disables the button while a request runs, so a second tap can't start a parallel sign-in.
    var isSigningIn by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Clears the previous error before each attempt, so a stale message never shows beside a new
    // try.
    val handleGoogleSignIn: () -> Unit = {
        isSigningIn = true
        errorMessage = null
        coroutineScope.launch {
            val result = signInWithGoogle(context)
            // Both outcomes reset isSigningIn, so the button re-enables after success or failure.
            result.onSuccess { user ->
                isSigningIn = false
                onSignedIn(user)
            }
            result.onFailure { error ->
                isSigningIn = false
                // Shows the exception class plus its message, or "no message" when it is null.
                errorMessage =
                    "Couldn't sign in with Google: ${error::class.simpleName}: ${error.message ?: "no message"}"
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        errorMessage?.let { message ->
            Box(
                modifier = Modifier.padding(all = 24.dp).fillMaxWidth()
                    .background(
                        color = MaterialTheme.colorScheme.error,
                        shape = RoundedCornerShape(size = 8.dp)
                    ).padding(all = 16.dp)
            ) {
                // maxLines = 5 keeps a long exception text from growing the error box.
                Text(
                    text = message,
                    color = Color.White,
                    maxLines = 5
                )
            }
        }
        // Declared after the error box, so within the Box it draws on top of it.
        Column(
            modifier = Modifier.padding(24.dp).fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = "Sign in to save favorites and remember where you left off.",
                modifier = Modifier.padding(top = 16.dp),
                color = Color.White,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(22.dp))
            GoogleSignInButton(
                enabled = !isSigningIn,
                onClick = handleGoogleSignIn
            )
        }
    }
}
