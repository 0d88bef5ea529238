/*
 * Builds the phone app's root Compose UI as three stacked layers: a navigation graph of string
 * routes, an onboarding overlay over it, and a splash overlay on top. All shared state lives in
 * remembered values inside MobileApp and flows down as parameters. Screens report back through
 * callbacks that either set those values or increment version counters, and the home screen
 * receives the counters so it can notice a change. The onboarding overlay appears only once the
 * splash has been dismissed. It then steps through tutorial, country, channels and sign-in before
 * storing completion.
 */
package tv.briratec.app.mobile

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import tv.briratec.app.data.model.ApiVideo
import tv.briratec.app.data.repository.AuthRepository
import tv.briratec.app.data.repository.OnboardingPreferences
import tv.briratec.app.mobile.screens.AboutScreen
import tv.briratec.app.mobile.screens.AppTutorialScreen
import tv.briratec.app.mobile.screens.ChooseCountryScreen
import tv.briratec.app.mobile.screens.ClearFavoritesScreen
import tv.briratec.app.mobile.screens.HomeScreen
import tv.briratec.app.mobile.screens.LanguageScreen
import tv.briratec.app.mobile.screens.MyChannelsScreen
import tv.briratec.app.mobile.screens.MyPodcastsScreen
import tv.briratec.app.mobile.screens.PlayerScreen
import tv.briratec.app.mobile.screens.SettingsInfoScreen
import tv.briratec.app.mobile.screens.SettingsScreen
import tv.briratec.app.mobile.screens.SignInScreen
import tv.briratec.app.mobile.screens.SplashScreen
import tv.briratec.app.model.WiWiCountry
import tv.briratec.app.util.WiWiLegalContent

/**
 * Plain remember is used throughout, so every value here lasts only as long as this composition
 * and starts over if the composition is recreated.
 */
@Composable
fun MobileApp() {
    // The back stack lives in this controller, so every navigate and popBackStack below acts on
    // the same stack.
    val navController = rememberNavController()
    // The application context is one object for the process, so the remember keyed on it below
    // builds OnboardingPreferences only once.
    val context = LocalContext.current.applicationContext
    // Coroutines launched from this scope are cancelled when MobileApp leaves composition, and
    // that includes a cloud merge still in progress.
    val coroutineScope = rememberCoroutineScope()
    val onboardingPreferences = remember(context) { OnboardingPreferences(context) }
    val authRepository = remember { AuthRepository() }
    // Seeded synchronously so the first frame already has a user before the flow emits anything.
    var currentUser by remember { mutableStateOf(authRepository.getCurrentUser()) }
    // Keyed on Unit, so collection starts once on entering composition and runs until it leaves;
    // each emission replaces currentUser and recomposes the settings screen.
    LaunchedEffect(Unit) {
        authRepository.observeCurrentUser().collect { user -> currentUser = user }
    }
    // Stored completion is read only at first composition; after that the in-memory step alone
    // drives the overlay.
    var onboardingStep by remember {
        mutableStateOf(
            if (onboardingPreferences.isCompleted()) OnboardingStep.Done else OnboardingStep.Tutorial,
        )
    }
    // Starts true on each new composition, so the splash shows on every launch.
    var showSplash by remember { mutableStateOf(true) }
    var homeReady by remember { mutableStateOf(false) }
    // The State object itself is kept, not just a delegate, because mergeCloudPreferences receives
    // it and can write the country from its coroutine; the delegate below reads and writes the
    // same state.
    val selectedCountryState = remember { mutableStateOf(WiWiCountry.Macedonia) }
    var selectedCountry by selectedCountryState
    // Bumped when the channel selection changes; passed on to the home screen.
    var channelSelectionVersion by remember { mutableStateOf(0) }
    // Same counter pattern: podcasts are bumped from My Podcasts, and favorites from Clear
    // Favorites and the player.
    var podcastSelectionVersion by remember { mutableStateOf(0) }
    var favoritesVersion by remember { mutableStateOf(0) }
    // The player's input is passed through state rather than route arguments, so it must be set
    // before navigating to "player".
    var playerVideos by remember { mutableStateOf<List<ApiVideo>>(emptyList()) }
    var playerStartIndex by remember { mutableStateOf(0) }
    // The title is the trimmed country name if it is not blank, otherwise a name mapped from the
    // trimmed, upper-cased region. For example, a blank name with region " rs " becomes "RS" and
    // then "Serbia"; an unmapped region falls back to displayName.
    val localChannelTitle = selectedCountry.name.trim().takeIf { it.isNotBlank() }
        ?: when (selectedCountry.region.trim().uppercase()) {
            "MK" -> "Macedonia"
            "SR", "RS" -> "Serbia"
            "CA" -> "Canada"
            else -> selectedCountry.displayName
        }

    // Children stack in order, so the NavHost is drawn first, the onboarding overlay above it and
    // the splash last, on top.
    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        NavHost(navController = navController, startDestination = "home") {
            composable("home") {
                // The list and index are written before navigate, so the player composes with them
                // already set.
                HomeScreen(
                    onVideoClick = { videos, index ->
                        playerVideos = videos
                        playerStartIndex = index
                        navController.navigate("player")
                    },
                    onSettingsClick = { navController.navigate("settings") },
                    onReady = { homeReady = true },
                    region = selectedCountry.region,
                    countryDisplayName = localChannelTitle,
                    channelSelectionVersion = channelSelectionVersion,
                    podcastSelectionVersion = podcastSelectionVersion,
                    favoritesVersion = favoritesVersion,
                )
            }
            composable("settings") {
                // Sign-out only calls the repository; currentUser changes here only if
                // observeCurrentUser emits.
                SettingsScreen(
                    onBack = { navController.popBackStack() },
                    onMyChannelsClick = { navController.navigate("my_channels") },
                    onMyPodcastsClick = { navController.navigate("my_podcasts") },
                    onRegionClick = { navController.navigate("region") },
                    onLanguageClick = { navController.navigate("language") },
                    onClearFavoritesClick = { navController.navigate("clear_favorites") },
                    onPrivacyPolicyClick = { navController.navigate("privacy_policy") },
                    onTermsOfServiceClick = { navController.navigate("terms_of_service") },
                    onAboutClick = { navController.navigate("about") },
                    currentUser = currentUser,
                    onSignOut = { authRepository.signOut() },
                    onSignInClick = { navController.navigate("sign_in") },
                )
            }
            composable("my_channels") {
                // The list uses the currently selected region, and each change bumps
                // channelSelectionVersion so home can react.
                MyChannelsScreen(
                    region = selectedCountry.region,
                    onBack = { navController.popBackStack() },
                    onChannelsChanged = { channelSelectionVersion++ },
                )
            }
            composable("my_podcasts") {
                MyPodcastsScreen(
                    region = selectedCountry.region,
                    onBack = { navController.popBackStack() },
                    onPodcastsChanged = { podcastSelectionVersion++ },
                )
            }
            composable("region") {
                // Selecting a country does not pop, so this screen stays open until back is
                // pressed. The new region reaches home and localChannelTitle on the next
                // recomposition.
                ChooseCountryScreen(
                    onCountrySelected = { selectedCountry = it },
                    selectedCountry = selectedCountry,
                    onBack = { navController.popBackStack() },
                )
            }
            composable("language") {
                // Receives the country but sends nothing back to this composable.
                LanguageScreen(country = selectedCountry, onBack = { navController.popBackStack() })
            }
            composable("clear_favorites") {
                ClearFavoritesScreen(
                    onBack = { navController.popBackStack() },
                    onCleared = { favoritesVersion++ },
                )
            }
            composable("privacy_policy") {
                // One screen serves both legal routes, differing only in title and content.
                SettingsInfoScreen(
                    title = "Privacy Policy",
                    lastUpdated = WiWiLegalContent.LastUpdated,
                    content = WiWiLegalContent.PrivacyPolicy,
                    onBack = { navController.popBackStack() },
                )
            }
            composable("terms_of_service") {
                SettingsInfoScreen(
                    title = "Terms of Service",
                    lastUpdated = WiWiLegalContent.LastUpdated,
                    content = WiWiLegalContent.TermsOfService,
                    onBack = { navController.popBackStack() },
                )
            }
            composable("about") {
                AboutScreen(onBack = { navController.popBackStack() })
            }
            composable("sign_in") {
                // The merge is launched but not awaited, so the pop happens at once. If the merge
                // writes selectedCountryState, it does so later. A null user skips the merge but
                // still pops.
                SignInScreen(
                    onSignedIn = {
                        coroutineScope.launch {
                            // A failed cloud read skips the merge: local and cloud settings stay as they were.
                            it?.let { user -> runCatching { mergeCloudPreferences(context, user, selectedCountryState) } }
                        }
                        navController.popBackStack()
                    },
                    onGuestContinue = { navController.popBackStack() },
                    onBack = { navController.popBackStack() },
                )
            }
            composable("player") {
                PlayerScreen(
                    videos = playerVideos,
                    startIndex = playerStartIndex,
                    onBack = { navController.popBackStack() },
                    onFavoritesChanged = { favoritesVersion++ },
                )
            }
        }
        // Hidden while the splash is up and once onboarding is Done; otherwise it covers the
        // NavHost beneath.
        if (!showSplash && onboardingStep != OnboardingStep.Done) {
            Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
                when (onboardingStep) {
                    // Finishing the tutorial moves straight to country selection.
                    OnboardingStep.Tutorial -> AppTutorialScreen(
                        onFinished = { onboardingStep = OnboardingStep.SelectCountry },
                    )
                    // Called without a selected country or back handler. Picking a country stores
                    // it and advances at once.
                    OnboardingStep.SelectCountry -> ChooseCountryScreen(
                        onCountrySelected = {
                            selectedCountry = it
                            onboardingStep = OnboardingStep.SelectChannels
                        },
                    )
                    OnboardingStep.SelectChannels -> Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // weight(1f) lets the list take the remaining height so the Next button
                        // stays at the bottom. Back here returns to the country step instead of
                        // popping navigation.
                        MyChannelsScreen(
                            region = selectedCountry.region,
                            onBack = { onboardingStep = OnboardingStep.SelectCountry },
                            onChannelsChanged = { channelSelectionVersion++ },
                            modifier = Modifier.weight(1f),
                        )
                        // Advances whatever channels are selected, including none.
                        Button(
                            onClick = { onboardingStep = OnboardingStep.SignIn },
                            modifier = Modifier
                                .fillMaxWidth()
                                .navigationBarsPadding()
                                .padding(16.dp),
                        ) {
                            Text("Next")
                        }
                    }
                    // Completion is stored and the overlay closed straight away, without waiting
                    // for the merge. runCatching drops any merge failure, so onboarding still
                    // ends.
                    OnboardingStep.SignIn -> SignInScreen(
                        onSignedIn = {
                            coroutineScope.launch {
                                it?.let { user -> runCatching { mergeCloudPreferences(context, user, selectedCountryState) } }
                            }
                            onboardingPreferences.setCompleted()
                            onboardingStep = OnboardingStep.Done
                        },
                        onGuestContinue = {
                            onboardingPreferences.setCompleted()
                            onboardingStep = OnboardingStep.Done
                        },
                    )
                    // Draws nothing; the enclosing check already excludes Done.
                    OnboardingStep.Done -> Unit
                }
            }
        }
        // Splash overlay on top, given the home screen's ready state; fades out when it finishes.
        AnimatedVisibility(
            visible = showSplash,
            exit = fadeOut(animationSpec = tween(durationMillis = 420)),
        ) {
            // onFinished clears showSplash, which starts the 420 ms fade and lets the onboarding
            // overlay appear under the fading splash. The splash receives homeReady as its ready
            // input.
            SplashScreen(ready = homeReady, onFinished = { showSplash = false })
        }
    }
}
