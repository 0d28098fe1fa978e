package il.lansafen.moked.data

import com.google.gson.annotations.SerializedName

data class Event(
    val id: String,
    val kind: String? = null,
    val message: String? = null,
    val addr: String? = null,
    val notes: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val closed: Boolean? = null,
    val closed_at: Double? = null,
    val created_at: Double? = null,
    val responders: Map<String, Responder>? = null,
    val finished_by: Map<String, String>? = null,
    // Dispatch targeting: specific devices and/or a target group.
    @SerializedName("target_devices") val targetDevices: List<String>? = null,
    @SerializedName("target_group_id") val targetGroupId: String? = null,
    val dispatcher_notes: String? = null,
    val caller_name: String? = null,
    val caller_phone: String? = null,
    val cross_tenant: Boolean? = null,
    val source_tenant_id: String? = null,
    val source_tenant_name: String? = null,
    val attachments: List<String>? = null,
    val field_attachments: List<String>? = null,
    val translations: Map<String, Map<String, String>>? = null,
    // Set locally on events that arrive from a peer tenant.
    val isPeer: Boolean = false,
) {
    // Derived state, inferred from the closed / finished_by / responders
    // fields.
    val status: String
        get() = when {
            // Order matters: closed outranks finished_by, which outranks responders, so a closed
            // event with responders still reports "closed".
            closed == true -> "closed"
            !finished_by.isNullOrEmpty() -> "completed"
            !responders.isNullOrEmpty() -> "taken"
            else -> "open"
        }

    /**
     * Only an explicit closed == true makes this false, so events whose status is "completed" or
     * "taken" still count as open.
     */
    val isOpen: Boolean get() = closed != true

    // True only when cross_tenant is explicitly true; a missing field
    // counts as local.
    val isCrossTenant: Boolean get() = cross_tenant == true

    // created_at is in seconds since epoch; returned here as millis.
    val createdAtMillis: Long? get() = created_at?.let { (it * 1000).toLong() }

    /**
     * Pick the right translation of a free-text field for the given
     * language. If anything is missing we fall back to the canonical
     * Hebrew field, and if that is missing too we return null so the
     * caller can decide what to show.
     *
     * Lookup order:
     * 1. If lang == "he", return the canonical Hebrew field.
     * 2. translations[field]?.get(lang), if non-empty.
     * 3. The canonical Hebrew field as a last-ditch fallback.
     */
    fun localized(field: String, lang: String): String? {
        // An unrecognised field has no canonical value, so it yields null for "he" and otherwise
        // only a translation can supply text.
        val canonical: String? = when (field) {
            "message" -> message
            "addr" -> addr
            "notes" -> notes
            else -> null
        }
        if (lang == "he") return canonical
        val perLang = translations?.get(field)?.get(lang)
        // An empty translation counts as missing and falls back to the canonical field.
        return perLang?.takeIf { it.isNotEmpty() } ?: canonical
    }
}
