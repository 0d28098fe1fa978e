/*
 * Describes one event from a device; coordinates, address and group fields default to null when
 * omitted.
 */
package il.lansafen.moked.data

data class EventRegister(
    val event_id: String,
    val kind: String,
    val message: String,
    val device_id: String,
    val lat: Double? = null,
    val lng: Double? = null,
    val addr: String? = null,
    val pocstar_group_id: String? = null,
    val pocstar_group_name: String? = null
)
