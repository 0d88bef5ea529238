/*
 * Gives the repository tests a WiWiApi with no network: the channel and country calls return the
 * responses passed to the constructor, and the video call forwards the slug and page to a test
 * lambda. The default lambda throws, naming the slug, so a test that fetches videos without
 * supplying a feed fails loudly.
 */
package tv.briratec.app.data.repository

import tv.briratec.app.data.model.WiWiApiVideo
import tv.briratec.app.data.model.WiWiChannelVideosResponse
import tv.briratec.app.data.model.WiWiCountriesResponse
import tv.briratec.app.data.model.WiWiCountryChannelsResponse
import tv.briratec.app.data.remote.WiWiApi

/** A catalog API whose answers the test gives; [videos] answers (channelSlug, page). */
class FakeWiWiApi(
    private val channels: WiWiCountryChannelsResponse = WiWiCountryChannelsResponse(),
    private val countries: WiWiCountriesResponse = WiWiCountriesResponse(),
    private val videos: (String, Int) -> WiWiChannelVideosResponse = { slug, _ -> error("no feed $slug") },
) : WiWiApi {
    override suspend fun getCountryChannels(countryCode: String) = channels
    override suspend fun getCountries() = countries
    // countryCode and limit are ignored, so a test can only tell requests apart by slug and page.
    override suspend fun getChannelVideos(countryCode: String, channelSlug: String, page: Int, limit: Int) =
        videos(channelSlug, page)
}

/**
 * The title equals the id, so tests compare results by title; a blank id gets an empty URL, which
 * gives the podcast test a video the repository must drop.
 */
fun video(id: String) = WiWiApiVideo(youtubeId = id, youtubeUrl = if (id.isBlank()) "" else "https://youtu.be/$id", title = id)
