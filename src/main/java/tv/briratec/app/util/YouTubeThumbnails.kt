/*
 * Extracts a YouTube video id from a link and builds its hqdefault thumbnail address from it.
 * urlFor returns null whenever videoIdFor finds no id.
 */
package tv.briratec.app.util

import android.net.Uri
import java.util.Locale

object YouTubeThumbnails {
    fun urlFor(youtubeUrl: String): String? {
        val id = videoIdFor(youtubeUrl) ?: return null

        return "https://img.youtube.com/vi/$id/hqdefault.jpg"
    }

    fun videoIdFor(youtubeUrl: String): String? {
        if (youtubeUrl.isBlank()) return null

        return runCatching {
            val uri = Uri.parse(youtubeUrl)
            val host = uri.host.orEmpty().lowercase(Locale.ROOT)
            val segments = uri.pathSegments

            // youtu.be links take the last path segment. Otherwise a v query parameter wins, then
            // the segment after shorts, embed or live, so /embed/abc gives abc. Any exception
            // thrown during parsing becomes null.
            when {
                host.contains("youtu.be") -> uri.lastPathSegment
                uri.getQueryParameter("v") != null -> uri.getQueryParameter("v")
                segments.contains("shorts") -> segments.getOrNull(segments.indexOf("shorts") + 1)
                segments.contains("embed") -> segments.getOrNull(segments.indexOf("embed") + 1)
                segments.contains("live") -> segments.getOrNull(segments.indexOf("live") + 1)
                else -> null
            }
        }.getOrNull()
    }
}
