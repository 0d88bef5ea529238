/*
 * Checks how CountryRepository.getCountries filters, deduplicates and orders the catalog's
 * countries, and that an unsuccessful response becomes a failed Result, using a FakeWiWiApi that
 * returns a fixed countries response.
 */
package tv.briratec.app.data.repository

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.briratec.app.data.model.WiWiApiCatalogCountry
import tv.briratec.app.data.model.WiWiCountriesResponse

class CountryRepositoryTest {
    private fun country(code: String, name: String, sortOrder: Int) =
        WiWiApiCatalogCountry(code = code, nativeName = name, sortOrder = sortOrder)

    @Test
    fun keepsTwoLetterRegionsOnceSortedBySortOrderThenName() = runBlocking {
        // mk has sortOrder 1, and bg and rs tie at 2, so the name breaks the tie: Bulgaria before
        // Srbija. Neither "usa" nor " MK " may appear, so "Second" never displaces Makedonija
        // despite its lower sortOrder.
        val countries = listOf(
            country("rs", "Srbija", 2),
            country("mk", "Makedonija", 1),
            country("usa", "America", 0),
            country(" MK ", "Second", 0),
            country("bg", "Bulgaria", 2),
        )
        val api = FakeWiWiApi(countries = WiWiCountriesResponse(success = true, countries = countries))

        val result = CountryRepository(api).getCountries().getOrThrow()
        assertEquals(listOf("Makedonija", "Bulgaria", "Srbija"), result.map { it.displayName })
    }

    @Test
    fun anUnsuccessfulResponseFails() = runBlocking {
        // The response has only the false flag and its default countries; the repository must
        // report failure rather than an empty success.
        val result = CountryRepository(FakeWiWiApi(countries = WiWiCountriesResponse(success = false))).getCountries()
        assertTrue(result.isFailure)
    }
}
