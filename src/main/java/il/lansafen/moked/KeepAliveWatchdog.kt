/*
 * Restarts the PTT service on a timer. Each alarm runs onReceive, which starts the service when a
 * session exists and books the next alarm, so one schedule call begins a chain that keeps going by
 * itself.
 */
package il.lansafen.moked

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import il.lansafen.moked.ptt.PttService

/** An alarm that restarts PttService if it was killed, then schedules the next one. */
class KeepAliveWatchdog : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent?) {
        PttService.startIfLoggedIn(ctx)
        schedule(ctx)
    }

    companion object {
        private const val INTERVAL_MS = 15 * 60_000L

        fun schedule(ctx: Context) {
            val am = ctx.getSystemService(AlarmManager::class.java) ?: return
            val pi = PendingIntent.getBroadcast(
                ctx, 0, Intent(ctx, KeepAliveWatchdog::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // The alarm is one-shot and inexact, so the chain only continues through onReceive.
            // Each call builds the same PendingIntent, so a new call replaces the pending alarm
            // rather than adding a second one. ELAPSED_REALTIME_WAKEUP counts time in deep sleep
            // and wakes the device.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL_MS, pi)
        }
    }
}
