/*
 * Holds one legal-text section: an optional heading above its body text.
 */
package tv.briratec.app.util

data class WiWiLegalSection(
    val heading: String? = null,
    val body: String,
)
