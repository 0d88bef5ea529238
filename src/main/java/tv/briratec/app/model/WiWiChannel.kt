package tv.briratec.app.model

/**
 * toWiWiChannel fills icon with a key, not an image; selection defaults on.
 */
data class WiWiChannel(
    val id: String,
    val title: String,
    val icon: String,
    val selectedByDefault: Boolean = true,
)
