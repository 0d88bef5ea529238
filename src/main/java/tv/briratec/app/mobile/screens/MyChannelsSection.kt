package tv.briratec.app.mobile.screens

import tv.briratec.app.data.model.ApiChannel

/**
 * Represents a section (header + channels) in the My Channels list.
 *
 * @param title             Section header text.
 * @param isCountrySection  Whether this section represents a country group.
 * @param channels          Channels belonging to this section.
 */
data class MyChannelsSection(
    val title: String,
    val isCountrySection: Boolean,
    val channels: List<ApiChannel>,
)
