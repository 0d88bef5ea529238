/*
 * Holds one catalog category with its sort order, count and channels.
 */
package tv.briratec.app.data.model

data class WiWiApiCatalogCategory(
    val slug: String = "",
    val title: String = "",
    val sortOrder: Int = 0,
    val count: Int = 0,
    val channels: List<WiWiApiCatalogChannel> = emptyList()
)
