/*
 * The region list state is always exactly one of three cases: still loading, a loaded country
 * list, or an error with a message.
 */
package tv.briratec.app.mobile.screens

import tv.briratec.app.model.WiWiCountry

sealed interface RegionListUiState {

    data object Loading : RegionListUiState

    data class Loaded(
        val countries: List<WiWiCountry>
    ) : RegionListUiState

    data class Error(
        val message: String
    ) : RegionListUiState
}
