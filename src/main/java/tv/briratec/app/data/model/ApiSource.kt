/*
 * Names a video's source, with an icon URL that may be null.
 */
package tv.briratec.app.data.model

data class ApiSource(
    val name: String = "",
    val iconUrl: String? = null
)
