/*
 * Fetches a country's channel catalog from the WiWi API, removes duplicate channels, and turns
 * each channel's video feed into ApiChannel models. getChannels and getChannel both call
 * getCountryChannels and pass the result through normalizeCatalog. Both then rely on loadChannel,
 * which fetches the first page of videos and maps, filters, deduplicates and, for some sources,
 * re-sorts them. getCategories makes the same catalog call but only reshapes its categories. Each
 * public method wraps its work in runCatching, so API or parsing failures come back as a failed
 * Result.
 */
package tv.briratec.app.data.repository

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.util.Locale
import tv.briratec.app.data.model.ApiChannel
import tv.briratec.app.data.model.ApiChannelCategory
import tv.briratec.app.data.model.ApiSource
import tv.briratec.app.data.model.ApiVideo
import tv.briratec.app.data.model.WiWiApiCatalogChannel
import tv.briratec.app.data.model.WiWiApiVideo
import tv.briratec.app.data.remote.RetrofitProvider
import tv.briratec.app.data.remote.WiWiApi
import tv.briratec.app.util.RelativeTimeFormatter

/**
 * The api defaults to the shared Retrofit instance; any other WiWiApi can be passed in its place.
 */
class ChannelRepository(
    private val api: WiWiApi = RetrofitProvider.wiwiApi
) {
    /**
     * Returns one ApiChannel per normalized catalog entry, in catalog order. A channel whose feed
     * failed still appears, with no videos. Only when every feed fails does the whole Result fail.
     */
    suspend fun getChannels(region: String = "mk", limit: Int = 100): Result<List<ApiChannel>> = runCatching {
        val countryCode = normalizeCountryCode(region)
        val catalogResponse = api.getCountryChannels(countryCode)
        if (!catalogResponse.success) error("WiWi Channels API returned an unsuccessful response.")

        val definitions = normalizeCatalog(catalogResponse.channels)
        // An empty catalog gives a successful empty list, not an error.
        if (definitions.isEmpty()) return@runCatching emptyList()

        // Load every channel in parallel; a failing feed is recorded instead of aborting the rest.
        val results = coroutineScope {
            definitions.map { definition ->
                async {
                    // Catching inside each async keeps one failing feed from cancelling the
                    // sibling loads in the coroutineScope.
                    runCatching { loadChannel(countryCode, definition, limit) }
                        .map { ChannelLoadResult(definition, it) }
                        .getOrElse {
                            Log.e(LOG_TAG, "Failed WiWi feed: $countryCode/${definition.slug}", it)
                            ChannelLoadResult(definition = definition, error = it)
                        }
                }
            }.awaitAll()
        }

        val loadedChannels = results.mapNotNull { it.channel }
        // Each result holds either a channel or an error, so an empty loadedChannels means every
        // feed failed.
        if (loadedChannels.isEmpty() && results.any { it.error != null }) {
            // Builds a message such as "news: timeout | sport: IOException". The exception class
            // name stands in when the message is null or blank.
            val details = results.mapNotNull { result ->
                result.error?.let { error ->
                    "${result.definition.slug}: ${error.message?.takeIf { it.isNotBlank() } ?: error::class.java.simpleName}"
                }
            }.joinToString(" | ")
            error("WiWi API errors: $details")
        }

        // loadChannel uses definition.slug as the id, so each loaded channel maps back to its
        // definition case-insensitively. Definitions with no loaded channel fall back to a
        // placeholder.
        val channelsById = loadedChannels.associateBy { it.id.lowercase(Locale.ROOT) }
        definitions.map { definition ->
            channelsById[definition.slug.lowercase(Locale.ROOT)] ?: definition.toEmptyApiChannel()
        }
    }

    /**
     * Drops categories with a blank slug or title. It trims and lowercases slugs and removes
     * repeated channel slugs. Categories left with no channels are removed, and the rest are
     * sorted by sortOrder, then by title ignoring case.
     */
    suspend fun getCategories(region: String = "mk"): Result<List<ApiChannelCategory>> = runCatching {
        val countryCode = normalizeCountryCode(region)
        val response = api.getCountryChannels(countryCode)
        if (!response.success) error("WiWi Categories API returned an unsuccessful response.")

        response.categories
            .asSequence()
            .filter { category -> category.slug.isNotBlank() && category.title.isNotBlank() }
            .map { category ->
                ApiChannelCategory(
                    slug = category.slug.trim().lowercase(Locale.ROOT),
                    title = category.title.trim(),
                    sortOrder = category.sortOrder,
                    channelIds = category.channels
                        .map { channel -> channel.slug.trim().lowercase(Locale.ROOT) }
                        .filter { slug -> slug.isNotBlank() }
                        .distinct()
                )
            }
            .filter { category -> category.channelIds.isNotEmpty() }
            .sortedWith(compareBy<ApiChannelCategory> { it.sortOrder }.thenBy { it.title.lowercase(Locale.ROOT) })
            .toList()
    }

    /**
     * The slug is matched ignoring case after normalizeCatalog. A slug collapsed away as a title
     * alias therefore fails as an unknown channel.
     */
    suspend fun getChannel(channelId: String, region: String = "mk", limit: Int = 100): Result<ApiChannel> = runCatching {
        val countryCode = normalizeCountryCode(region)
        val catalogResponse = api.getCountryChannels(countryCode)
        if (!catalogResponse.success) error("WiWi Channels API returned an unsuccessful response.")

        val definition = normalizeCatalog(catalogResponse.channels)
            .firstOrNull { it.slug.equals(channelId, ignoreCase = true) }
            ?: error("Unknown WiWi channel: $channelId")

        loadChannel(countryCode, definition, limit)
    }

    /**
     * Only page 1 is requested, and limit is clamped: 0 becomes 1 and 250 becomes 100. Videos
     * whose URL is still blank after toApiVideo are dropped. Duplicates are keyed by YouTube id,
     * or by the whole URL when no id is found, and the first one is kept. Only "api_feed" sources
     * are re-sorted, newest first; other sources keep the server order.
     */
    private suspend fun loadChannel(countryCode: String, definition: WiWiApiCatalogChannel, limit: Int): ApiChannel {
        val response = api.getChannelVideos(
            countryCode = countryCode,
            channelSlug = definition.slug,
            page = 1,
            limit = limit.coerceIn(1, 100)
        )
        // This exception reaches the caller's runCatching.
        if (!response.success) error("Unsuccessful response for ${definition.slug}")
        return ApiChannel(
            id = definition.slug,
            name = wiwiChannelDisplayName(definition.slug, definition.title),
            description = definition.description.orEmpty(),
            sourceType = definition.sourceType,
            imageUrl = definition.imageUrl,
            availabilityScope = definition.availabilityScope,
            isFeatured = definition.isFeatured,
            sortOrder = definition.sortOrder,
            videos = response.videos
                .map { it.toApiVideo(definition.slug) }
                .filter { it.youtubeUrl.isNotBlank() }
                .distinctBy { extractYouTubeId(it.youtubeUrl) ?: it.youtubeUrl }
                .let { videos ->
                    if (definition.sourceType == "api_feed") videos.sortByPublishDateDescending() else videos
                }
        )
    }

    /**
     * Uses articlePublishDate when present, otherwise youtubePublishDate. In a descending sort a
     * null key goes after every dated video, and ties keep their original order.
     */
    private fun List<ApiVideo>.sortByPublishDateDescending(): List<ApiVideo> = sortedByDescending { video ->
        (video.articlePublishDate ?: video.youtubePublishDate)
            ?.let { dateValue -> RelativeTimeFormatter.parseApiDate(dateValue) }
    }

    // Collapses channels sharing the same title, preferring the one whose slug matches its title.
    private fun normalizeCatalog(channels: List<WiWiApiCatalogChannel>): List<WiWiApiCatalogChannel> {
        // Channels whose titles match after trim and lowercase are grouped, so "Sport" and "
        // sport" merge. With slugs "sport-2" and "sport", slugify("Sport") gives "sport", so that
        // entry wins. Remaining ties are broken by sortOrder, then by id.
        return channels
            .asSequence()
            .filter { channel -> channel.slug.isNotBlank() && channel.title.isNotBlank() }
            .groupBy { it.title.trim().lowercase(Locale.ROOT) }
            .values
            .map { aliases ->
                aliases
                    .sortedWith(
                        compareBy<WiWiApiCatalogChannel> { channel ->
                            if (channel.slug.equals(slugify(channel.title), ignoreCase = true)) 0 else 1
                        }
                            .thenBy { it.sortOrder }
                            .thenBy { it.id }
                    )
                    .first()
            }
            .sortedWith(compareBy<WiWiApiCatalogChannel> { it.sortOrder }.thenBy { it.title.lowercase(Locale.ROOT) })
    }

    /**
     * This placeholder for a failed feed keeps the catalog metadata but has no videos.
     */
    private fun WiWiApiCatalogChannel.toEmptyApiChannel(): ApiChannel = ApiChannel(
        id = slug,
        name = wiwiChannelDisplayName(slug, title),
        description = description.orEmpty(),
        sourceType = sourceType,
        imageUrl = imageUrl,
        availabilityScope = availabilityScope,
        isFeatured = isFeatured,
        sortOrder = sortOrder,
        videos = emptyList()
    )

    private fun wiwiChannelDisplayName(slug: String, fallbackTitle: String): String {
        val normalizedSlug = slug.trim().lowercase(Locale.ROOT)
        // "tv-news-mk" becomes "TV News", but "tv-newsroom" keeps its title because the prefix
        // needs the trailing hyphen.
        return if (normalizedSlug == "tv-news" || normalizedSlug.startsWith("tv-news-")) {
            "TV News"
        } else {
            fallbackTitle
        }
    }

    /**
     * The arguments are positional, so their order must follow ApiVideo's constructor. A missing
     * URL is rebuilt from youtubeId, or else left empty so loadChannel drops the video. The
     * category receives the channel slug.
     */
    private fun WiWiApiVideo.toApiVideo(category: String): ApiVideo = ApiVideo(
        youtubeUrl.ifBlank { youtubeId.takeIf { it.isNotBlank() }?.let { "https://www.youtube.com/watch?v=$it" }.orEmpty() },
        title,
        ApiSource(
            name = source.ifBlank { "WiWi" },
            iconUrl = sourceIconUrl?.trim()?.takeIf { it.isNotBlank() }
                ?: faviconUrl?.trim()?.takeIf { it.isNotBlank() }
                ?: faviconUrlFromArticleUrl(sourceArticleUrl)
        ),
        publishedAt,
        publishedAt,
        category,
        youtubeId,
        0.0,
        viewCount,
        concurrentViewers,
        contentType,
        isLive
    )

    private fun faviconUrlFromArticleUrl(sourceArticleUrl: String?): String? {
        val articleUrl = sourceArticleUrl?.trim()?.takeIf { it.isNotBlank() } ?: return null
        val host = runCatching { Uri.parse(articleUrl).host }
            .getOrNull()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: return null
        return "https://www.google.com/s2/favicons?domain=${Uri.encode(host)}&sz=64"
    }

    /**
     * " MK " becomes "mk". "sr" is the only code remapped, to "rs".
     */
    private fun normalizeCountryCode(region: String): String = when (region.trim().lowercase(Locale.ROOT)) {
        "sr" -> "rs"
        else -> region.trim().lowercase(Locale.ROOT)
    }

    /**
     * "Sport 24/7" becomes "sport-24-7". Non-ASCII letters are replaced too, so a title written
     * wholly in Cyrillic becomes empty and never matches a slug, which is never blank.
     */
    private fun slugify(value: String): String = value
        .trim()
        .lowercase(Locale.ROOT)
        .replace(Regex("[^a-z0-9]+"), "-")
        .trim('-')

    // Handles both watch?v= links and youtu.be short links.
    private fun extractYouTubeId(youtubeUrl: String): String? {
        if (youtubeUrl.isBlank()) return null
        val watchMarker = "v="
        return when {
            youtubeUrl.contains(watchMarker) -> youtubeUrl
                .substringAfter(watchMarker)
                .substringBefore("&")
                .substringBefore("?")
                .trim()
                .takeIf { it.isNotBlank() }
            youtubeUrl.contains("youtu.be/") -> youtubeUrl
                .substringAfter("youtu.be/")
                .substringBefore("?")
                .substringBefore("&")
                .trim()
                .takeIf { it.isNotBlank() }
            else -> null
        }
    }

    /**
     * As built in getChannels, each result carries either a channel or an error, never both.
     */
    private data class ChannelLoadResult(
        val definition: WiWiApiCatalogChannel,
        val channel: ApiChannel? = null,
        val error: Throwable? = null
    )

    private companion object {
        /**
         * Tag for the per-feed failure logs in getChannels.
         */
        const val LOG_TAG = "WiWiApi"
    }
}
