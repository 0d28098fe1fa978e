/*
 * Shows one ongoing heads-up notification while an emergency transmission is on air, and cancels
 * it when the same peer releases. speakerId links the two handlers: handlePttBy sets it, and
 * handlePttRelease clears it only for a matching peerId. @Volatile makes each write visible to the
 * other handler on any thread.
 */
package il.lansafen.moked.screens

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import il.lansafen.moked.R
import il.lansafen.moked.data.AppState
import org.json.JSONObject

/**
 * A heads-up notification naming the speaker while an emergency transmission is on air: shown on a
 * pttBy marked "emergency", removed on that peer's pttRelease.
 */
object EmergencyBanner {
    private const val CHANNEL = "moked_emergency_ptt"
    private const val NOTIF_ID = 4343
    @Volatile private var speakerId: String? = null

    fun handlePttBy(o: JSONObject) {
        // A normal pttBy returns here without touching speakerId, so it cannot clear a banner that
        // is showing.
        if (!o.optBoolean("emergency")) return
        val ctx = AppState.app ?: return
        val mgr = ctx.getSystemService(NotificationManager::class.java) ?: return
        // A second emergency replaces speakerId and reuses NOTIF_ID. There is then one banner, and
        // only the latest speaker's release removes it.
        speakerId = o.optString("peerId")
        val name = o.optString("peerName").ifBlank { o.optString("peerId") }
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later the high-importance channel is created once. Before that,
            // PRIORITY_MAX takes its place.
            if (mgr.getNotificationChannel(CHANNEL) == null) {
                mgr.createNotificationChannel(NotificationChannel(CHANNEL, "שידור חירום", NotificationManager.IMPORTANCE_HIGH))
            }
            Notification.Builder(ctx, CHANNEL)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(ctx).setPriority(Notification.PRIORITY_MAX)
        }
        mgr.notify(NOTIF_ID, builder
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("🚨 שידור חירום")
            .setContentText(name)
            .setCategory(Notification.CATEGORY_ALARM)
            .setOngoing(true)
            .build())
    }

    fun handlePttRelease(o: JSONObject) {
        val id = speakerId ?: return
        if (o.optString("peerId") != id) return
        speakerId = null
        AppState.app?.getSystemService(NotificationManager::class.java)?.cancel(NOTIF_ID)
    }
}
