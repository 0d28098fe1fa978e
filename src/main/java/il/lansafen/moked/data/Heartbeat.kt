/*
 * Runs a repeating job on the IO dispatcher that posts a heartbeat, then waits the interval, for
 * as long as the job lives. stop cancels the job, and start can then launch a fresh one. A failed
 * post is only logged and the loop carries on. lastKnownLocation supplies the fix, and rounds are
 * skipped while no device id is stored.
 */
package il.lansafen.moked.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.util.Log
import androidx.core.content.ContextCompat
import il.lansafen.moked.MokedApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Tells the server every [INTERVAL_MS] that this device is alive: id, name, last known location
 * and battery level. start() while running does nothing.
 */
class Heartbeat(private val app: MokedApplication) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    fun start() {
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                try { beat() } catch (t: Throwable) { Log.w(TAG, "heartbeat failed: ${t.message}") }
                // The wait follows the beat, so beats are 30 s apart plus the time each request
                // takes. Cancelling through stop interrupts this delay.
                delay(INTERVAL_MS)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    private suspend fun beat() {
        // With no stored device id, for example after logout, nothing is sent this round.
        val deviceId = app.tokenStore.deviceId ?: return
        val loc = lastKnownLocation(app)
        // ts is seconds with a fraction: 1500 ms becomes 1.5.
        val req = HeartbeatRequest(
            device_id = deviceId,
            name = app.tokenStore.displayName,
            lat = loc?.latitude,
            lng = loc?.longitude,
            accuracy_m = loc?.accuracy?.toDouble(),
            ts = System.currentTimeMillis() / 1000.0,
        )
        // Battery level is the system's percentage, or null when the battery service is missing.
        req.battery = app.getSystemService(BatteryManager::class.java)
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        app.api.heartbeat(req)
    }

    companion object {
        private const val TAG = "Heartbeat"
        const val INTERVAL_MS = 30_000L
    }
}

/** The newest last-known fix of any enabled provider, or null without a location permission. */
fun lastKnownLocation(ctx: Context): Location? {
    // Either fine or coarse permission is enough.
    val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }
    if (!granted) return null
    val lm = ctx.getSystemService(LocationManager::class.java) ?: return null
    return try {
        // Only enabled providers count, and those without a fix drop out. The fix with the largest
        // time wins, and the result is null when no provider has one.
        lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }
}
