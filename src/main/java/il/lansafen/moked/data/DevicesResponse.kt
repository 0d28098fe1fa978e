/*
 * Wraps a list of devices, which defaults to empty rather than null.
 */
package il.lansafen.moked.data

data class DevicesResponse(
    val devices: List<Device> = emptyList(),
)
