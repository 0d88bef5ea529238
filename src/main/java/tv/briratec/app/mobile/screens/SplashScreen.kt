/*
 * Shows a centred logo with one line of text beneath it, and changes the text and starts a
 * countdown when the caller flips ready to true. The effect is keyed on ready, so every change
 * restarts it; only the true case waits ReadyMessageMillis and then hands off through onFinished.
 */
package tv.briratec.app.mobile.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import tv.briratec.app.mobile.R

/**
 * How long the ready message stays on screen before onFinished is called.
 */
private const val ReadyMessageMillis = 600L

/**
 * Logo and tagline until [ready]; then it says the app is ready and, after a short pause, calls
 * [onFinished].
 */
@Composable
fun SplashScreen(ready: Boolean, onFinished: () -> Unit) {
    // If ready turns false during the wait, or the screen leaves composition, the coroutine is
    // cancelled and onFinished is never called.
    LaunchedEffect(ready) {
        if (ready) {
            delay(ReadyMessageMillis)
            // This is the lambda captured when the effect started; a different onFinished passed
            // in during the wait is not the one called, because only ready is a key.
            onFinished()
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.wiwi_logo),
            contentDescription = "WiWi",
            modifier = Modifier.width(120.dp),
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(24.dp))
        // Chosen from ready in the same recomposition that restarts the effect, so the message
        // changes as the wait begins.
        Text(
            text = stringResource(if (ready) R.string.your_wiwi_is_ready else R.string.tagline),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 16.sp,
        )
    }
}
