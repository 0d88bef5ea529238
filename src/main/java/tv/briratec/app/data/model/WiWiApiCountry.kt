/*
 * Carries a single country code, empty unless one is given.
 */
package tv.briratec.app.data.model

data class WiWiApiCountry(
    val code: String = "",
)
