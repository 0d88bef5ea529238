/*
 * Declares the catalog endpoints as suspend Retrofit calls: the country list, one country's
 * channels, and one page of a channel's videos, each decoded into its response model.
 */
package tv.briratec.app.data.remote

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import tv.briratec.app.data.model.WiWiChannelVideosResponse
import tv.briratec.app.data.model.WiWiCountriesResponse
import tv.briratec.app.data.model.WiWiCountryChannelsResponse

interface WiWiApi {
    @GET("countries/{countryCode}/channels")
    suspend fun getCountryChannels(
        @Path("countryCode") countryCode: String
    ): WiWiCountryChannelsResponse

    @GET("countries")
    suspend fun getCountries(): WiWiCountriesResponse

    /**
     * Callers that omit page and limit get page 1 with 100 videos; both are sent as query
     * parameters.
     */
    @GET("countries/{countryCode}/channels/{channelSlug}/videos")
    suspend fun getChannelVideos(
        @Path("countryCode") countryCode: String,
        @Path("channelSlug") channelSlug: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100
    ): WiWiChannelVideosResponse
}
