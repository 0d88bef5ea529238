/*
 * Builds the podcasts list for a region by reading the channel feed page by page and converting
 * each entry to ApiVideo. getPodcastVideos requests page one, then pages 2 through the reported
 * last page in order, and fails the whole Result if any page is unsuccessful. The collected
 * entries are then filtered, deduplicated and mapped by toApiVideo.
 */
package tv.briratec.app.data.repository

import tv.briratec.app.data.model.ApiSource
import tv.briratec.app.data.model.ApiVideo
import tv.briratec.app.data.model.WiWiApiVideo
import tv.briratec.app.data.remote.RetrofitProvider
import tv.briratec.app.data.remote.WiWiApi

/**
 * Loads the Podcasts category from the WiWi API category feed.
 *
 * The API paginates podcast videos, so this repository merges all pages and normalizes WiWi API
 * fields to the app's ApiVideo model.
 */
class PodcastRepository(
    private val api: WiWiApi = RetrofitProvider.wiwiApi,
) {
    /**
     * Errors from the API calls and from error() are caught by runCatching and returned as a
     * failed Result.
     */
    suspend fun getPodcastVideos(region: String): Result<List<ApiVideo>> = runCatching {
        val countryCode = normalizeCountryCode(region)
        val firstPage = api.getChannelVideos(
            countryCode = countryCode,
            channelSlug = PODCASTS_SLUG,
            page = 1,
            limit = PAGE_LIMIT,
        )
        if (!firstPage.success) {
            error("WiWi Podcasts API returned an unsuccessful response.")
        }

        val pages = mutableListOf(firstPage)
        // A lastPage of zero or below is raised to 1, so only page one is used; a lastPage of 3
        // adds requests for pages 2 and 3.
        val lastPage = firstPage.pagination.lastPage.coerceAtLeast(1)
        if (lastPage > 1) {
            for (page in 2..lastPage) {
                val nextPage = api.getChannelVideos(
                    countryCode = countryCode,
                    channelSlug = PODCASTS_SLUG,
                    page = page,
                    limit = PAGE_LIMIT,
                )
                if (!nextPage.success) {
                    error("WiWi Podcasts API failed on page $page.")
                }
                pages.add(nextPage)
            }
        }

        pages
            .asSequence()
            .flatMap { it.videos.asSequence() }
            .filter { it.youtubeUrl.isNotBlank() || it.youtubeId.isNotBlank() }
            .distinctBy { it.youtubeId.ifBlank { it.youtubeUrl } }
            .map { it.toApiVideo() }
            .toList()
    }

    private fun WiWiApiVideo.toApiVideo(): ApiVideo {
        // A blank URL is rebuilt from the ID as a watch link.
        val resolvedYouTubeUrl = youtubeUrl.ifBlank { youtubeId.takeIf { it.isNotBlank() }?.let { "https://www.youtube.com/watch?v=$it" }.orEmpty() }
        // clusterId uses the same ID-then-URL key as the deduplication above.
        return ApiVideo(
            youtubeUrl = resolvedYouTubeUrl,
            title = title,
            source = ApiSource(
                name = source.takeIf { it.isNotBlank() } ?: "Podcast",
                iconUrl = sourceIconUrl?.trim()?.takeIf { it.isNotBlank() }
                    ?: faviconUrl?.trim()?.takeIf { it.isNotBlank() },
            ),
            youtubePublishDate = publishedAt,
            articlePublishDate = publishedAt,
            category = PODCASTS_SLUG,
            clusterId = youtubeId.takeIf { it.isNotBlank() } ?: resolvedYouTubeUrl,
            coefficient = 0.0,
            isLive = isLive,
        )
    }

    private fun normalizeCountryCode(region: String): String {
        val normalized = region.trim().lowercase()
        // Only "sr" is remapped, so " SR " becomes "rs" while " DE " becomes "de".
        return when (normalized) {
            "sr" -> "rs"
            else -> normalized
        }
    }

    private companion object {
        const val PODCASTS_SLUG = "podcasts"
        const val PAGE_LIMIT = 100
    }
}
