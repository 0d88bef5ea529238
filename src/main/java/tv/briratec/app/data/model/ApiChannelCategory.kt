/*
 * Groups channels under a required slug and title by listing their id strings.
 */
package tv.briratec.app.data.model

data class ApiChannelCategory(
    val slug: String,
    val title: String,
    val sortOrder: Int = 0,
    val channelIds: List<String> = emptyList()
)
