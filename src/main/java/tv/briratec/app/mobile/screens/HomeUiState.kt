package tv.briratec.app.mobile.screens

import tv.briratec.app.data.model.ApiChannel

/**
 * UI state for the Home screen.
 */
sealed interface HomeUiState {
    /** Channels are still loading. */
    data object Loading : HomeUiState

    /** An error occurred while fetching channels. */
    data class Error(val message: String) : HomeUiState

    /** Channels loaded successfully. */
    data class Loaded(val channels: List<ApiChannel>) : HomeUiState
}
