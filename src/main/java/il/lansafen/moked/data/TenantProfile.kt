package il.lansafen.moked.data

/**
 * Per-tenant settings pushed with the live feed's snapshot.
 */
data class TenantProfile(
    val sos_hold_seconds: Double? = null,
    /** The settings gates' PIN (screens.SettingsPin). */
    val settings_pin: String? = null,
)
