/*
 * Reports whether a dispatch succeeded; event_id defaults to null when no value is supplied.
 */
package il.lansafen.moked.data

data class DispatchResponse(
    val ok: Boolean,
    val event_id: String? = null,
)
