/*
 * Fetches the country list and returns it as sorted domain countries. Network, parsing and
 * unsuccessful-response errors all come back as a failed Result.
 */
package tv.briratec.app.data.repository

import tv.briratec.app.data.remote.RetrofitProvider
import tv.briratec.app.data.remote.WiWiApi
import tv.briratec.app.model.WiWiCountry

class CountryRepository(private val api: WiWiApi = RetrofitProvider.wiwiApi) {
    suspend fun getCountries(): Result<List<WiWiCountry>> = runCatching {
        val response = api.getCountries()
        check(response.success) { "WiWi Countries API returned an unsuccessful response." }

        // Keeps two-character regions only, then the first country for each region, then sorts by
        // sortOrder, using displayName to break ties.
        response.countries.map { WiWiCountry.fromApi(it) }
            .filter { it.region.length == 2 }
            .distinctBy { it.region }
            .sortedWith(compareBy<WiWiCountry> { it.sortOrder }.thenBy { it.displayName })
    }
}
