package il.lansafen.moked.data

/**
 * One responder on an event: who took it and where they were last seen (ts in seconds).
 */
data class Responder(
    val name: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val accuracy_m: Float? = null,
    val ts: Double? = null,
)
