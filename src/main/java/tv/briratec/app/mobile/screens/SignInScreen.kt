/*
 * Builds the sign-in UI in Compose: a full screen offering Google sign-in or guest mode, plus a
 * compact variant with only a Google option. Each screen remembers two pieces of state: an
 * in-progress flag and an error message. A tap sets the flag, clears the error and launches
 * signInWithGoogle in a coroutine tied to the composition. The compact screen reads the returned
 * Result and resets the flag itself. The full screen passes setters into signInWithGoogle so it
 * can update the flag and error. Both screens draw their options through SignInOptionCard, which
 * gets its icon from SignInIcon keyed by SignInIconType.
 */
package tv.briratec.app.mobile.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.launch
import tv.briratec.app.mobile.R
import tv.briratec.app.mobile.auth.signInWithGoogle
import tv.briratec.app.mobile.ui.theme.WiWiMobileColors

/**
 * Compact sign-in screen with only a Google card. A call that passes just onSignedIn resolves to
 * this overload, because the other one also requires onGuestContinue.
 */
@Composable
fun SignInScreen(onSignedIn: (FirebaseUser) -> Unit) {
    val context: Context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // True from the tap until the Result arrives. While it is true, the Google button is disabled.
    var isSigningIn by remember { mutableStateOf(false) }
    // Null hides the error banner. Each new attempt resets it to null, so a stale error disappears
    // as soon as the user retries.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Not remembered, so a new lambda is created on every recomposition. It only updates state and
    // launches the suspending call.
    val handleGoogleSignIn: () -> Unit = {
        isSigningIn = true
        errorMessage = null
        coroutineScope.launch {
            // Suspends until signInWithGoogle returns a Result. Exactly one of the onSuccess and
            // onFailure blocks below runs.
            val result = signInWithGoogle(context)
            result.onSuccess { user ->
                isSigningIn = false
                // The flag is cleared before the callback, so the button is enabled again if the
                // caller keeps this screen on display.
                onSignedIn(user)
            }
            result.onFailure { error ->
                isSigningIn = false
                // Example: a failure of type IllegalStateException with a null message produces
                // "Couldn't sign in with Google: IllegalStateException: no message".
                errorMessage =
                    "Couldn't sign in with Google: ${error::class.simpleName}: ${error.message ?: "no message"}"
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The banner is the first child of the Box and sits at its top start. The centered Column
        // declared after it draws on top. maxLines = 5 keeps long exception messages from growing
        // without limit.
        errorMessage?.let { message ->
            Box(
                modifier = Modifier.padding(all = 24.dp).fillMaxWidth()
                    .background(
                        color = MaterialTheme.colorScheme.error,
                        shape = RoundedCornerShape(size = 8.dp)
                    ).padding(all = 16.dp)
            ) {
                Text(
                    text = message,
                    color = Color.White,
                    maxLines = 5
                )
            }
        }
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
            // Draws the primary card style. enabled is the inverse of the in-progress flag, and
            // the trailing slot always shows a chevron, never a spinner.
            GoogleSignInButton(
                enabled = !isSigningIn,
                onClick = handleGoogleSignIn
            )
        }
    }
}

/**
 * Sign-in screen. Signing in with Google is the primary option; guest mode is offered
 * as the alternative.
 */
@Composable
fun SignInScreen(
    onSignedIn: (FirebaseUser?) -> Unit,
    onGuestContinue: () -> Unit,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Controls whether both option cards are enabled, and whether the Google card shows a spinner
    // or a chevron.
    var isSigningIn by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Remembered with scope, context and onSignedIn as keys, so the lambda is rebuilt only when
    // one of them changes. Reading isSigningIn inside it still sees the current value, because the
    // delegated local is read through its MutableState each time the lambda runs.
    val startGoogleSignIn = remember(scope, context, onSignedIn) {
        {
            // Stops a second tap that arrives before recomposition has disabled the card from
            // launching a second, concurrent sign-in.
            if (!isSigningIn) {
                isSigningIn = true
                errorMessage = null
                scope.launch {
                    // The two setter lambdas let signInWithGoogle update the progress flag and the
                    // error text. In this overload, onSignedIn accepts a nullable user.
                    signInWithGoogle(context, onSignedIn, { isSigningIn = it }, { errorMessage = it })
                }
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Decorative glow bloom behind the logo
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = 40.dp)
                .size(420.dp)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            WiWiMobileColors.Blue.copy(alpha = 0.22f),
                            WiWiMobileColors.Blue.copy(alpha = 0f),
                        )
                    )
                )
        )

        // The back row appears only when a handler is supplied. It is a sibling in the Box that
        // overlays the column rather than taking space in the column's layout.
        if (onBack != null) {
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .statusBarsPadding()
                    .fillMaxWidth()
                    .height(52.dp)
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
            }
        }

        // Status-bar padding is applied here only when there is no back row. When the back row is
        // shown, the column is not inset for the status bar, and its centered content spans the
        // full height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (onBack == null) Modifier.statusBarsPadding() else Modifier
                )
                .navigationBarsPadding()
                .padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the width is fixed. With ContentScale.Fit, the height follows the drawable's
            // aspect ratio.
            Image(
                painter = painterResource(R.drawable.wiwi_logo),
                contentDescription = "WiWi",
                modifier = Modifier.width(92.dp),
                contentScale = ContentScale.Fit,
            )

            Spacer(Modifier.height(36.dp))

            Text(
                text = "Sign in to sync My Favorites and channels across your devices.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp,
            )

            Spacer(Modifier.height(40.dp))

            // Primary option. While a sign-in runs, its trailing slot swaps the chevron for a 22dp
            // spinner, and both cards are disabled.
            SignInOptionCard(
                title = stringResource(R.string.continue_with_google),
                description = stringResource(R.string.google_sign_in_description),
                iconType = SignInIconType.Google,
                enabled = !isSigningIn,
                onClick = startGoogleSignIn,
                isPrimary = true,
                trailing = {
                    if (isSigningIn) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    } else {
                        SignInChevron()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.height(18.dp))

            // "or" divider
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Both dividers have weight 1f, so they split equally the width left over after
                // the padded "or" label.
                HorizontalDivider(
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.08f),
                )
                Text(
                    text = "or",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
                HorizontalDivider(
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.08f),
                )
            }

            Spacer(Modifier.height(18.dp))

            // Calls onGuestContinue directly. It is still disabled during a Google attempt, so
            // guest mode cannot start while that sign-in is in progress.
            SignInOptionCard(
                title = stringResource(R.string.continue_as_guest),
                description = stringResource(R.string.guest_sign_in_description),
                iconType = SignInIconType.Guest,
                enabled = !isSigningIn,
                onClick = onGuestContinue,
                isPrimary = false,
                trailing = { SignInChevron() },
                modifier = Modifier.fillMaxWidth(),
            )

            // Copied into a local val because a delegated property cannot be smart-cast to
            // non-null.
            val errorText = errorMessage
            // The spacer sits inside this branch, so no gap is left below the guest card when
            // there is no error.
            if (errorText != null) {
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = MaterialTheme.colorScheme.error.copy(alpha = 0.12f),
                            shape = RoundedCornerShape(12.dp),
                        )
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = "⚠",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(end = 8.dp),
                    )
                    Text(
                        text = errorText,
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp,
                        lineHeight = 18.sp,
                    )
                }
            }

            Spacer(Modifier.height(24.dp))

            Text(
                text = "By continuing you agree to\nWiWi's Terms of Service and Privacy Policy.",
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 15.sp,
            )
        }
    }
}

/**
 * Trailing marker shared by idle option cards, drawn in muted text at 60% alpha.
 */
@Composable
private fun SignInChevron() {
    Text(
        text = "›",
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        fontSize = 20.sp,
    )
}

/**
 * Shared card for every sign-in option. isPrimary switches between a raised, bordered card and a
 * translucent, flat one. The card height is fixed at 88dp, which is why the title is capped at one
 * line and the description at two. The weighted text column fills the space between the icon and
 * the trailing slot, which keeps the trailing content at the end.
 */
@Composable
private fun SignInOptionCard(
    title: String,
    description: String,
    iconType: SignInIconType,
    enabled: Boolean,
    onClick: () -> Unit,
    isPrimary: Boolean,
    trailing: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Primary style: opaque surface, 3dp elevation and a 1dp primary-colored border at 35% alpha.
    // Secondary style: surface at 60% alpha, no elevation and no border.
    val containerColor = if (isPrimary) {
        MaterialTheme.colorScheme.surface
    } else {
        MaterialTheme.colorScheme.surface.copy(alpha = 0.6f)
    }
    val elevationDp: Dp = if (isPrimary) 3.dp else 0.dp
    val borderStroke = if (isPrimary) {
        BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.35f))
    } else {
        null
    }
    // Uses the clickable Card overload, which does not invoke onClick while enabled is false.
    Card(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.height(88.dp),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = elevationDp),
        border = borderStroke,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            SignInIcon(iconType)
            Spacer(Modifier.width(16.dp))
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    maxLines = 2,
                )
            }
            // Supplied by the caller, either a chevron or a progress spinner.
            trailing()
        }
    }
}

/**
 * Both variants share a 46dp circular backdrop. Google places its 26dp mark on white. Guest draws
 * a 27dp person glyph on surfaceVariant, in onSurfaceVariant.
 */
@Composable
private fun SignInIcon(iconType: SignInIconType) {
    when (iconType) {
        SignInIconType.Google -> {
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .background(
                        color = Color.White,
                        shape = CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.google_g),
                    contentDescription = "Google",
                    modifier = Modifier.size(26.dp),
                    contentScale = ContentScale.Fit,
                )
            }
        }
        SignInIconType.Guest -> {
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surfaceVariant,
                        shape = CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Simple stylized person glyph drawn with Canvas primitives.
                GuestProfileIcon(
                    modifier = Modifier.size(27.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Draws a person glyph from one circle and one rounded rectangle, each sized as a fraction of the
 * canvas so the glyph scales with the modifier. On a 100×100 px canvas: the head has radius 20, is
 * centered at (50, 29) and spans y 9 to 49. The body is 64×34 with its top-left at (18, 56), ends
 * at y 90 and has a 22 px corner radius. That leaves a 7 px gap below the head.
 */
@Composable
private fun GuestProfileIcon(modifier: Modifier = Modifier, color: Color) {
    Canvas(modifier = modifier) {
        val s = size
        // Head: circle centered slightly above middle. Body: rounded rect below.
        val headRadius = s.minDimension * 0.20f
        drawCircle(
            color = color,
            radius = headRadius,
            center = Offset(s.width / 2f, s.height * 0.29f),
        )
        // Body width and corner radius follow the canvas width, and body height and top follow the
        // canvas height. The head radius uses minDimension, so a non-square canvas stretches the
        // body but keeps the head round.
        val bodyWidth = s.width * 0.64f
        val bodyHeight = s.height * 0.34f
        val bodyLeft = (s.width - bodyWidth) / 2f
        val bodyTop = s.height * 0.56f
        drawRoundRect(
            color = color,
            topLeft = Offset(bodyLeft, bodyTop),
            size = Size(bodyWidth, bodyHeight),
            cornerRadius = CornerRadius(s.width * 0.22f, s.width * 0.22f),
        )
    }
}

/**
 * Selects which icon SignInIcon draws. SignInOptionCard passes it through unchanged.
 */
private enum class SignInIconType { Google, Guest }

/**
 * Same primary card as the full screen's Google option, but with a fixed chevron. The caller's
 * enabled flag is the only sign of progress.
 */
@Composable
private fun GoogleSignInButton(enabled: Boolean, onClick: () -> Unit) {
    SignInOptionCard(
        title = stringResource(R.string.continue_with_google),
        description = stringResource(R.string.google_sign_in_description),
        iconType = SignInIconType.Google,
        enabled = enabled,
        onClick = onClick,
        isPrimary = true,
        trailing = { SignInChevron() },
        modifier = Modifier.fillMaxWidth(),
    )
}
