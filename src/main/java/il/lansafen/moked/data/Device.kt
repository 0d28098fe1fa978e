/*
 * Holds one device's position, status, group and home-tenant data; only device_id is required, and
 * every other field is nullable.
 */
package il.lansafen.moked.data

import com.google.gson.annotations.SerializedName

data class Device(
    val device_id: String,
    val name: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val accuracy_m: Float? = null,
    val current_event: String? = null,
    val progress: String? = null,
    @SerializedName("pocstar_group_id") val groupId: String? = null,
    @SerializedName("pocstar_group_name") val groupName: String? = null,
    val last_seen: Long? = null,
    val colors: List<String>? = null,
    val is_visiting: Boolean? = null,
    val home_tenant_id: String? = null,
    val home_tenant_name: String? = null,
    val home_tenant_color: String? = null,
) {
    /**
     * Treats a null is_visiting the same as false, so callers always get a plain Boolean.
     */
    val isVisiting: Boolean get() = is_visiting == true
}
