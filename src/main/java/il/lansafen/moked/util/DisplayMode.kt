package il.lansafen.moked.util

import android.content.Context

/**
 * Device-local display settings: the civilian display toggle, the default channel
 * opened after login and the silent mode flag.
 */
object DisplayMode {
    /**
     * TtsSpeaker uses this same preferences file, so keys added here must not clash with its
     * "tts_enabled" key.
     */
    private const val PREFS = "moked_settings"
    private const val KEY_CIVILIAN = "display_civilian"
    private const val KEY_DEF_CH = "default_channel_slug"
    private const val KEY_SILENT = "silent_mode"

    /**
     * False until it has been set once.
     */
    fun isCivilian(ctx: Context): Boolean =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_CIVILIAN, false)

    fun setCivilian(ctx: Context, on: Boolean) {
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_CIVILIAN, on).apply()
    }

    /** Which channel the app opens on after login. Defaults to 'operational'. */
    fun defaultChannel(ctx: Context): String =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_DEF_CH, "operational") ?: "operational"

    /**
     * Any slug is stored, even one outside STD_CHANNELS.
     */
    fun setDefaultChannel(ctx: Context, slug: String) {
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_DEF_CH, slug).apply()
    }

    /** Device-local silent mode flag. */
    fun isSilent(ctx: Context): Boolean =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SILENT, false)

    fun setSilent(ctx: Context, on: Boolean) {
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_SILENT, on).apply()
    }

    /** Hebrew label of the configured default channel (falls back to the slug). */
    fun defaultChannelLabel(ctx: Context): String {
        val slug = defaultChannel(ctx)
        // A slug outside STD_CHANNELS is its own label, e.g. "admin" gives "admin".
        return STD_CHANNELS.firstOrNull { it.first == slug }?.second ?: slug
    }

    /** The three standard channels offered for the default-channel picker. */
    val STD_CHANNELS = listOf("operational" to "מבצעי", "general" to "כללי", "emergency" to "חירום")
}
