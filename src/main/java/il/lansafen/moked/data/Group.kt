/*
 * Identifies a group by id and name; its device list, color and extras may be null.
 */
package il.lansafen.moked.data

data class Group(
    val id: String,
    val name: String,
    val pocstar_group_id: String? = null,
    val device_ids: List<String>? = null,
    val color: String? = null,
    val characteristic: String? = null
)
