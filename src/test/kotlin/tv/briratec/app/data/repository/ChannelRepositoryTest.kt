/*
 * Tests ChannelRepository in two ways: against the shared catalog server for loading one channel
 * by slug, and against FakeWiWiApi with hand-built catalogs for how the channel list and
 * categories are put together. The channel test covers ordering, slugs that fold into one entry
 * and a video feed that fails; the category test covers normalising slugs, dropping entries and
 * sorting.
 */
package tv.briratec.app.data.repository

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.briratec.app.TestCatalog
import tv.briratec.app.data.model.WiWiApiCatalogCategory
import tv.briratec.app.data.model.WiWiApiCatalogChannel
import tv.briratec.app.data.model.WiWiChannelVideosResponse
import tv.briratec.app.data.model.WiWiCountryChannelsResponse

@RunWith(RobolectricTestRunner::class)
class ChannelRepositoryTest {
    /**
     * The title defaults to the slug; sortOrder and id default to 0.
     */
    private fun ch(slug: String, title: String = slug, sortOrder: Int = 0, id: Long = 0) =
        WiWiApiCatalogChannel(id = id, slug = slug, title = title, sortOrder = sortOrder)

    @Test
    fun getChannelLoadsAKnownSlugAndFailsAnUnknownOne() = runBlocking {
        // Clears failWith on the shared server, as launchApp does, before making live calls.
        TestCatalog.server.failWith = null
        val repository = ChannelRepository()

        val local = repository.getChannel("local", "mk").getOrThrow()
        assertEquals("Local News", local.name)
        assertEquals(4, local.videos.size)
        assertEquals("Skopje opens new riverside cycling path", local.videos.first().title)

        val unknown = repository.getChannel("no-such-channel", "mk")
        assertTrue(unknown.exceptionOrNull()!!.message!!.contains("Unknown WiWi channel"))
    }

    @Test
    fun getChannelsKeepsCatalogOrderCollapsesAliasesAndSurvivesAFailedFeed() = runBlocking {
        val catalog = WiWiCountryChannelsResponse(
            success = true,
            channels = listOf(
                ch("world", "World", 2),
                ch("sport-2", "Sport", 0, id = 1),
                ch("local", "Local News", 1),
                ch("sport", " sport ", 3, id = 9),
            ),
        )
        // The feed lambda throws for "world" and returns one video, named slug-1, for every other
        // slug.
        val api = FakeWiWiApi(catalog) { slug, _ ->
            if (slug == "world") error("feed down")
            WiWiChannelVideosResponse(success = true, videos = listOf(video("$slug-1")))
        }

        val channels = ChannelRepository(api).getChannels("mk").getOrThrow()
        // sport-2 and " sport " end up as one entry with id sport, placed last, while local and
        // world follow their sortOrder of 1 and 2.
        assertEquals(listOf("local", "world", "sport"), channels.map { it.id })
        // local 1, world 0, sport 1: the channel whose feed threw stays in the list with no
        // videos.
        assertEquals(listOf(1, 0, 1), channels.map { it.videos.size })

        // With no feed lambda given, the assertion expects the whole call to fail, with a message
        // starting "WiWi API errors".
        val allDown = ChannelRepository(FakeWiWiApi(catalog)).getChannels("mk")
        assertTrue(allDown.exceptionOrNull()!!.message!!.startsWith("WiWi API errors"))
    }

    @Test
    fun getCategoriesDropsBlankAndEmptyAndSortsBySortOrderThenTitle() = runBlocking {
        // The blank slug and "empty" (whose only channel slug is blank) are dropped, and " NEWS "
        // becomes news. arts comes before Talk although both have sortOrder 2, which a plain
        // case-sensitive compare would reverse.
        val categories = listOf(
            WiWiApiCatalogCategory("", "Blank", 0, channels = listOf(ch("local"))),
            WiWiApiCatalogCategory("talk", "Talk", 2, channels = listOf(ch("podcasts"))),
            WiWiApiCatalogCategory(" NEWS ", "News", 1, channels = listOf(ch(" LOCAL "), ch("world"), ch("Local"))),
            WiWiApiCatalogCategory("arts", "arts", 2, channels = listOf(ch("Music"))),
            WiWiApiCatalogCategory("empty", "Empty", 0, channels = listOf(ch(" "))),
        )
        val api = FakeWiWiApi(WiWiCountryChannelsResponse(success = true, categories = categories))

        val result = ChannelRepository(api).getCategories("mk").getOrThrow()
        assertEquals(listOf("news", "arts", "talk"), result.map { it.slug })
        // Channel slugs are trimmed and lowercased and then deduplicated: " LOCAL " and "Local"
        // both become local and are kept once, and "Music" becomes music.
        assertEquals(listOf(listOf("local", "world"), listOf("music"), listOf("podcasts")), result.map { it.channelIds })
    }
}
