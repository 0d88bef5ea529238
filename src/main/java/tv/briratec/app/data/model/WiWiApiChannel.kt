/*
 * Holds a channel's fields, each defaulting to an empty string.
 */
package tv.briratec.app.data.model

data class WiWiApiChannel(
    val slug: String = "",
    val title: String = "",
    val sourceType: String = "",
    val availabilityScope: String = "",
)
