/*
 * Checks that PodcastRepository.getPodcastVideos requests every page of the podcasts feed in order
 * and merges them without repeats, and that one failed page fails the whole result. page() builds
 * one response, and the fake API answers each page number from a map, so a request beyond page 3
 * would throw.
 */
package tv.briratec.app.data.repository

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.briratec.app.data.model.WiWiApiPagination
import tv.briratec.app.data.model.WiWiChannelVideosResponse

class PodcastRepositoryTest {
    /**
     * lastPage tells the repository how many pages to fetch; each id becomes a video titled by
     * that id.
     */
    private fun page(lastPage: Int, vararg ids: String, success: Boolean = true) = WiWiChannelVideosResponse(
        success = success,
        pagination = WiWiApiPagination(lastPage = lastPage),
        videos = ids.map { video(it) },
    )

    @Test
    fun mergesEveryPageWithoutDuplicates() = runBlocking {
        // Records each (slug, page) request so the test can check both the order and the count of
        // requests.
        val requested = mutableListOf<Pair<String, Int>>()
        // Pages give a,b / b,"",c / a,d; repeated a and b and the blank-id video are dropped,
        // leaving a,b,c,d in first-seen order.
        val pages = mapOf(1 to page(3, "a", "b"), 2 to page(3, "b", "", "c"), 3 to page(3, "a", "d"))
        val api = FakeWiWiApi { slug, n -> requested += slug to n; pages.getValue(n) }

        val videos = PodcastRepository(api).getPodcastVideos("mk").getOrThrow()
        assertEquals(listOf("a", "b", "c", "d"), videos.map { it.title })
        assertEquals(listOf("podcasts" to 1, "podcasts" to 2, "podcasts" to 3), requested)
    }

    @Test
    fun aFailedPageFailsTheWholeResult() = runBlocking {
        // Page 2 is unsuccessful although pages 1 and 3 have videos, so a partial list must not be
        // returned.
        val pages = mapOf(1 to page(3, "a"), 2 to page(3, success = false), 3 to page(3, "c"))
        val result = PodcastRepository(FakeWiWiApi { _, n -> pages.getValue(n) }).getPodcastVideos("mk")
        assertTrue(result.isFailure)
    }
}
