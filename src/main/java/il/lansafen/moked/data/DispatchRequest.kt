/*
 * Describes one dispatch: only kind and message are required, while location, targets, template,
 * caller details and attachments default to null.
 */
package il.lansafen.moked.data

data class DispatchRequest(
    val kind: String,
    val message: String,
    val addr: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val target_group_id: String? = null,
    val target_devices: List<String>? = null,
    val template_id: String? = null,
    val caller_name: String? = null,
    val caller_phone: String? = null,
    val attachments: List<String>? = null,
)
