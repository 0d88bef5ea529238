/*
 * Builds the settings page as one full-height column: a top bar with a back button and title, an
 * account summary, then a fixed list of tappable rows separated by dividers, ending with a sign-in
 * or sign-out row. The screen keeps no state of its own, and every action is a callback supplied
 * by the caller. The signed-in status is computed once from the passed FirebaseUser and handed to
 * both the summary and the last row, so the two always agree. SettingsRow and SettingsDivider give
 * each entry the same padding, colors and separator.
 */
package tv.briratec.app.mobile.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.google.firebase.auth.FirebaseUser
import tv.briratec.app.mobile.R

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onMyChannelsClick: () -> Unit,
    onMyPodcastsClick: () -> Unit,
    onRegionClick: () -> Unit,
    onLanguageClick: () -> Unit,
    onClearFavoritesClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfServiceClick: () -> Unit,
    onAboutClick: () -> Unit,
    currentUser: FirebaseUser? = null,
    onSignOut: () -> Unit = {},
    onSignInClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // A null user and an anonymous Firebase user both count as not signed in, so an anonymous
    // session sees "Guest" and a "Sign In" row rather than account details.
    val isSignedIn = currentUser != null && !currentUser.isAnonymous
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top bar: back + title
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(52.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The back arrow calls onBack directly; the screen does no navigation of its own.
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
            Text(
                text = "Settings",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 4.dp)
            )
        }

        // Account summary
        AccountSummaryRow(
            currentUser = currentUser,
            isSignedIn = isSignedIn
        )

        // A divider follows the account summary and every row, including the last, so each entry
        // has a line beneath it.
        SettingsDivider()

        SettingsRow(
            title = "Region",
            onClick = onRegionClick
        )
        SettingsDivider()

        SettingsRow(
            title = "Language",
            onClick = onLanguageClick
        )
        SettingsDivider()

        SettingsRow(
            title = "My Channels",
            onClick = onMyChannelsClick
        )
        SettingsDivider()

        SettingsRow(
            title = "My Podcasts",
            onClick = onMyPodcastsClick
        )
        SettingsDivider()

        SettingsRow(
            title = "Clear Favorites",
            onClick = onClearFavoritesClick
        )
        SettingsDivider()

        SettingsRow(
            title = "Privacy Policy",
            onClick = onPrivacyPolicyClick
        )
        SettingsDivider()

        SettingsRow(
            title = "Terms of Service",
            onClick = onTermsOfServiceClick
        )
        SettingsDivider()

        SettingsRow(
            title = "About WiWi",
            onClick = onAboutClick
        )
        SettingsDivider()

        // This row switches title, callback, color and arrow together. Signed in, it shows "Sign
        // Out" in the theme error color with no arrow and calls onSignOut. Otherwise it shows
        // "Sign In" with an arrow and calls onSignInClick. Both callbacks default to empty
        // lambdas, so the row does nothing if the caller leaves them out.
        SettingsRow(
            title = if (isSignedIn) "Sign Out" else "Sign In",
            onClick = if (isSignedIn) onSignOut else onSignInClick,
            titleColor = if (isSignedIn) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onBackground,
            showArrow = !isSignedIn
        )
        SettingsDivider()
    }
}

/**
 * Shows a 44dp circular avatar on the left and a name with an optional email line on the right,
 * both chosen from the user and isSignedIn.
 */
@Composable
private fun AccountSummaryRow(currentUser: FirebaseUser?, isSignedIn: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The circle uses the surface color when signed in and surfaceVariant otherwise, so an
        // empty or "?" avatar still shows a visible disc.
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(
                    if (isSignedIn) MaterialTheme.colorScheme.surface
                    else MaterialTheme.colorScheme.surfaceVariant,
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // There are three avatar cases. A signed-in user with a photo URL gets that image. A
            // signed-in user without one gets the bundled Google mark at 24dp. Anyone else gets a
            // "?" placeholder.
            if (isSignedIn && currentUser != null) {
                val photoUrl = currentUser.photoUrl?.toString()
                if (photoUrl != null) {
                    // Coil loads the URL string asynchronously, and the circle clip plus Crop
                    // scaling fill the same 44dp disc as the background.
                    AsyncImage(
                        model = photoUrl,
                        contentDescription = "Account photo",
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Image(
                        painter = painterResource(R.drawable.google_g),
                        contentDescription = "Google",
                        modifier = Modifier.size(24.dp)
                    )
                }
            } else {
                Text(
                    text = "?",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A signed-in user's name is used only if it is non-blank. For example, a displayName
            // of "  " or null falls back to "WiWi Account", and a guest always sees "Guest".
            val displayName = when {
                isSignedIn && currentUser != null -> currentUser.displayName?.takeIf { it.isNotBlank() } ?: "WiWi Account"
                else -> "Guest"
            }
            Text(
                text = displayName,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // For a signed-in user this may be null, but the guest branch always yields fixed
            // explanatory text.
            val email = when {
                isSignedIn && currentUser != null -> currentUser.email
                else -> "Not signed in with Google"
            }
            // A null or blank email hides the second line, so a signed-in account without an email
            // shows only its name.
            if (!email.isNullOrBlank()) {
                Text(
                    text = email,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
            }
        }
    }
}

@Composable
private fun SettingsDivider() {
    // The line color is the background's content color at 8% opacity, so it stays faint in both
    // light and dark themes.
    HorizontalDivider(
        modifier = Modifier,
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.08f)
    )
}

/**
 * Color.Unspecified works as a "no override" marker: rows that pass no titleColor are drawn in
 * onBackground.
 */
@Composable
private fun SettingsRow(
    title: String, onClick: () -> Unit,
    titleColor: Color = Color.Unspecified, showArrow: Boolean = true
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Only the Sign Out row passes an explicit color; every other title falls through to
        // onBackground.
        Text(
            text = title,
            color = if (titleColor != Color.Unspecified) titleColor else MaterialTheme.colorScheme.onBackground,
            fontSize = 16.sp
        )
        // The "›" chevron sits at the far right because of SpaceBetween, and it is omitted when
        // showArrow is false.
        if (showArrow) {
            Text(
                text = "›",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 18.sp
            )
        }
    }
}
