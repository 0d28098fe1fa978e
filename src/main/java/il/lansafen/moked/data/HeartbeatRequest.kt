package il.lansafen.moked.data

/**
 * Only device_id is required; every other constructor field defaults to null.
 */
data class HeartbeatRequest(
    val device_id: String,
    val name: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val accuracy_m: Double? = null,
    val ts: Double? = null
) {
    // Set after construction; not part of equals/hashCode/toString/copy.
    var battery: Int? = null
    var signal: Int? = null
}
