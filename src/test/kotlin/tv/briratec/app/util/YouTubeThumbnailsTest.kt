/*
 * Checks that YouTubeThumbnails.videoIdFor takes the id from watch, youtu.be, shorts, embed and
 * live links, stopping before any query string, and gives null for a channel page, another host or
 * blank input.
 */
package tv.briratec.app.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YouTubeThumbnailsTest {
    @Test
    fun videoIdComesFromEveryYouTubeLinkForm() {
        val cases = listOf(
            "https://www.youtube.com/watch?v=abc123&t=10" to "abc123",
            "https://youtu.be/short1?si=x" to "short1",
            "https://www.youtube.com/shorts/sh0rt" to "sh0rt",
            "https://www.youtube.com/embed/emb3d?autoplay=1" to "emb3d",
            "https://www.youtube.com/live/l1ve?feature=share" to "l1ve",
            "https://www.youtube.com/channel/UCxyz" to null,
            "https://example.com/page" to null,
            " " to null,
        )
        // Compared as URL-to-id pairs, so a failure names the link whose id came out wrong.
        assertEquals(cases, cases.map { (url, _) -> url to YouTubeThumbnails.videoIdFor(url) })
    }
}
