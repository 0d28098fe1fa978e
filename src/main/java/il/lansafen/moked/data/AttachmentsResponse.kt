/*
 * Server reply to an attachment request: success flag, a URL and attachment list.
 */
package il.lansafen.moked.data

data class AttachmentsResponse(
    val ok: Boolean = false,
    val url: String? = null,
    val attachments: List<String>? = null,
)
