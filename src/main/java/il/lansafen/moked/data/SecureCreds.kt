/*
 * Saves login credentials as plain strings in a private preferences file and reads them back. read
 * returns them only while the remember flag is set and all three values exist. clear wipes the
 * flag along with the values.
 */
package il.lansafen.moked.data

import android.content.Context

/**
 * Credentials saved by "remember me", in app-private preferences; the next start logs in with them.
 */
class SecureCreds(ctx: Context) {
    data class Creds(val tenantId: String, val username: String, val password: String)

    private val prefs = ctx.applicationContext.getSharedPreferences("moked_creds", Context.MODE_PRIVATE)

    val rememberEnabled: Boolean get() = prefs.getBoolean("remember", false)

    fun read(): Creds? {
        if (!rememberEnabled) return null
        val t = prefs.getString("tenant_id", null) ?: return null
        val u = prefs.getString("username", null) ?: return null
        val p = prefs.getString("password", null) ?: return null
        return Creds(t, u, p)
    }

    fun save(tenantId: String, username: String, password: String) {
        // All four values go in one edit, so they are written together.
        prefs.edit().putBoolean("remember", true).putString("tenant_id", tenantId)
            .putString("username", username).putString("password", password).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
