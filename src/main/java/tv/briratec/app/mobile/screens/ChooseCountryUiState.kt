package tv.briratec.app.mobile.screens

import tv.briratec.app.model.WiWiCountry

/**
 * UI state for the Choose Country screen.
 */
sealed interface ChooseCountryUiState {
    /** Countries are still loading. */
    data object Loading : ChooseCountryUiState

    /** An error occurred while fetching countries. */
    data class Error(val message: String) : ChooseCountryUiState

    /** Countries loaded successfully. */
    data class Loaded(val countries: List<WiWiCountry>) : ChooseCountryUiState
}
