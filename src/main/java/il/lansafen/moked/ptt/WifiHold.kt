/*
 * Holds one Wi-Fi lock in high-performance mode from acquire until release. Both methods are
 * synchronized on the object, so a check of isHeld and the creation of a new lock cannot
 * interleave with a release.
 */
package il.lansafen.moked.ptt

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log

/** Keeps Wi-Fi up while the PTT service runs: taken in its onCreate, let go in its onDestroy. */
object WifiHold {
    private var lock: WifiManager.WifiLock? = null

    @Synchronized
    fun acquire(ctx: Context) {
        if (lock?.isHeld == true) return
        try {
            val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            @Suppress("DEPRECATION")
            lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "moked:ptt").apply {
                // Not reference counted, so one release undoes any number of acquires.
                setReferenceCounted(false)
                acquire()
            }
        } catch (e: Exception) {
            Log.w("PTT/WifiHold", "wifi lock failed", e)
        }
    }

    @Synchronized
    fun release() {
        try { lock?.let { if (it.isHeld) it.release() } } catch (_: Exception) {}
        lock = null
    }
}
