/*
 * Holds page metadata that defaults to page 1 of 1 with a limit of 100.
 */
package tv.briratec.app.data.model

data class WiWiApiPagination(
    val page: Int = 1,
    val limit: Int = 100,
    val total: Int = 0,
    val lastPage: Int = 1,
    val hasMore: Boolean = false,
)
