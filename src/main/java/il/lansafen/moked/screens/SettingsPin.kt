/*
 * Checks an entry against the tenant profile's settings_pin. It falls back to BUILT_IN when there
 * is no profile or its pin is blank. wrong and lockedUntil live on the object, so every gate
 * shares one count and one lock.
 */
package il.lansafen.moked.screens

import android.content.Context
import android.os.SystemClock
import il.lansafen.moked.MokedApplication

/**
 * The PIN of the settings gates (E880PinFragment, LockedSettingsFragment): the tenant profile's
 * settings_pin, or the built-in one while no profile names one. Five wrong entries in a row lock
 * both gates for a minute.
 */
object SettingsPin {
    private const val BUILT_IN = "1324"
    private const val MAX_WRONG = 5
    private const val LOCK_MS = 60_000L
    const val LOCKED_TEXT = "יותר מדי ניסיונות, נסה שוב בעוד דקה"

    private var wrong = 0
    private var lockedUntil = 0L

    /** True for the right PIN, false for a wrong one, null while the gates are locked. */
    fun check(ctx: Context, entry: String): Boolean? {
        if (SystemClock.elapsedRealtime() < lockedUntil) return null
        val app = ctx.applicationContext as? MokedApplication
        val pin = app?.socket?.tenantProfile?.value?.settings_pin?.takeUnless { it.isBlank() } ?: BUILT_IN
        if (entry == pin) { wrong = 0; lockedUntil = 0L; return true }
        // The fifth wrong entry in a row starts a 60 s lock and resets the count. For example, at
        // 1000 ms elapsed, lockedUntil becomes 61000. elapsedRealtime does not change when the
        // wall clock is changed.
        if (++wrong >= MAX_WRONG) { wrong = 0; lockedUntil = SystemClock.elapsedRealtime() + LOCK_MS }
        return false
    }
}
