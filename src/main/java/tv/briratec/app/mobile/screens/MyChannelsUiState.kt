package tv.briratec.app.mobile.screens

import tv.briratec.app.data.model.ApiChannel

/**
 * UI state for the My Channels screen.
 */
sealed interface MyChannelsUiState {
    /** Channels are still loading. */
    data object Loading : MyChannelsUiState

    /** An error occurred while fetching channels. */
    data class Error(val message: String) : MyChannelsUiState

    /** Channels loaded successfully. */
    data class Loaded(val channels: List<ApiChannel>) : MyChannelsUiState
}
