/*
 * Describes one channel and the ApiVideo list it carries; every property has a default, so
 * ApiChannel() needs no arguments.
 */
package tv.briratec.app.data.model

data class ApiChannel(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val sourceType: String = "",
    val imageUrl: String? = null,
    val availabilityScope: String = "",
    val isFeatured: Boolean = false,
    val sortOrder: Int = 0,
    val videos: List<ApiVideo> = emptyList()
)
