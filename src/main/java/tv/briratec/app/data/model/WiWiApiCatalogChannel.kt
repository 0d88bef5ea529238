/*
 * Holds one catalog channel's identity, texts, source type, availability scope, featured flag and
 * sort order.
 */
package tv.briratec.app.data.model

data class WiWiApiCatalogChannel(
    val id: Long = 0L,
    val slug: String = "",
    val title: String = "",
    val description: String? = null,
    val sourceType: String = "",
    val imageUrl: String? = null,
    val availabilityScope: String = "",
    val isFeatured: Boolean = false,
    val sortOrder: Int = 0
)
