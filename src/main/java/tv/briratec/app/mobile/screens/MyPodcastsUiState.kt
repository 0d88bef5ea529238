package tv.briratec.app.mobile.screens

/**
 * UI state for the My Podcasts screen.
 */
sealed interface MyPodcastsUiState {
    /** Podcasts are still loading. */
    data object Loading : MyPodcastsUiState

    /** An error occurred while fetching podcasts. */
    data class Error(val message: String) : MyPodcastsUiState

    /** Podcast sources loaded successfully. */
    data class Loaded(val podcasts: List<PodcastEntry>) : MyPodcastsUiState
}

/**
 * One podcast source of the Podcasts feed: its display name and first icon, if any.
 */
data class PodcastEntry(
    val name: String,
    val iconUrl: String?,
)
