package il.lansafen.moked.ptt

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.widget.Toast

import il.lansafen.moked.KeepAliveWatchdog
import il.lansafen.moked.MainActivity
import il.lansafen.moked.MokedApplication
import il.lansafen.moked.R
import il.lansafen.moked.data.AppState

/**
 * Foreground service – keeps PTT handling alive when the screen
 * is off or MainActivity is in background.
 */
class PttService : Service() {

    companion object {
        private const val TAG = "PTT/Service"

        /**
         * Start the foreground PTT service if the user is logged in.
         * Safe to call from any context — no-op if not authed.
         */
        fun startIfLoggedIn(ctx: Context) {
            // Does nothing when not logged in, so callers need no check of their own.
            if (!AppState.isLoggedIn()) return
            val intent = Intent(ctx, PttService::class.java)
            // Starting can throw, for example under background start restrictions on newer API
            // levels. The failure is only logged.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(intent)
                } else {
                    ctx.startService(intent)
                }
            } catch (e: Exception) {
                Log.w(TAG, "startService failed", e)
            }
        }

        /** Stop the service. */
        fun stop(ctx: Context) {
            try {
                // Stopping a service that is not running does nothing, and any exception is
                // dropped.
                ctx.stopService(Intent(ctx, PttService::class.java))
            } catch (_: Exception) {}
        }
    }

    private val NOTIF_CHANNEL = "alpha_ptt_radio"
    private val NOTIF_ID = 4242

    /**
     * Partial WakeLock held while PTT is keyed (PTT-down → PTT-up).
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Service-level partial WakeLock held for the entire lifetime of
     * the PttService.
     *
     * Reference-counted = false: only one path acquires/releases.
     */
    private var serviceWakeLock: PowerManager.WakeLock? = null

    /**
     * Broadcast receiver registered by the service for the PTT, SOS and
     * channel broadcast action families.
     */
    private var receiverRegistered = false
    private val pttReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            // An intent with no action is ignored.
            val action = intent?.action ?: return
            // If an action appears in more than one family, only the first matching branch runs.
            when {
                action in PttKeyManager.TX_START_ACTIONS -> PttKeyManager.down("Service($action)")
                action in PttKeyManager.TX_END_ACTIONS -> PttKeyManager.up("Service($action)")
                action in PttKeyManager.SOS_DOWN_ACTIONS -> PttKeyManager.sosDown("Service($action)")
                action in PttKeyManager.SOS_UP_ACTIONS -> PttKeyManager.sosUp("Service($action)")
                action in PttKeyManager.CHANNEL_UP_ACTIONS -> PttKeyManager.channelUp("Service($action)")
                action in PttKeyManager.CHANNEL_DOWN_ACTIONS -> PttKeyManager.channelDown("Service($action)")
            }
        }
    }

    /**
     * This is a started service only, so binding is refused.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        WifiHold.acquire(this)
        Log.i(TAG, "onCreate")
        // On API 26+ a service started with startForegroundService must call startForeground
        // promptly, so this comes before the slower setup below. NOTIF_ID must stay non-zero for
        // this call.
        startForeground(NOTIF_ID, buildNotification())
        acquireServiceWake()  // long-lived wakelock — see field doc

        // Wire native PTT handling for the hardware keys.
        PttKeyManager.audioOnDown = { acquireWake(); try { AppState.ptt(applicationContext).pttDown() } catch (e: Exception) { Log.e(TAG, "pttDown threw", e) } }
        // pttUp runs before the lock is dropped, so the CPU stays awake while transmission stops.
        // The lock is released even if pttUp throws.
        PttKeyManager.audioOnUp   = { try { AppState.ptt(applicationContext).pttUp() } catch (e: Exception) { Log.e(TAG, "pttUp threw", e) } ; releaseWake() }
        PttKeyManager.audioOnSosDown = {
            // Same wakelock as PTT so a long SOS press survives Doze.
            acquireWake()
            // Brief buzz so the user knows the press was registered before
            // we wait the full hold threshold.
            shortBuzz()
            // Cancel any prior pending fire (a missed SOS_UP
            // would otherwise leave a stale runnable still queued).
            sosTimer?.let { mainHandler.removeCallbacks(it) }
            val holdMs = currentSosHoldMs()
            sosTimer = Runnable { fireSos() }
            if (holdMs <= 0L) mainHandler.post(sosTimer!!) else mainHandler.postDelayed(sosTimer!!, holdMs)
        }
        // Clearing sosTimer here and in fireSos keeps at most one pending fire per press.
        PttKeyManager.audioOnSosUp = {
            // Released before hold threshold ⇒ cancel; released after,
            // the timer already fired and detaching the runnable is a no-op.
            sosTimer?.let { mainHandler.removeCallbacks(it) }
            sosTimer = null
            releaseWake()
        }
        // Hardware channel up/down keys cycle the PTT channel.
        PttKeyManager.audioOnChannelUp = {
            try {
                val ch = AppState.ptt(applicationContext).cycleChannel(1)
                Toast.makeText(applicationContext, "ערוץ: ${ch.displayName}", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) { Log.e(TAG, "cycleChannel(+1) threw", e) }
        }
        PttKeyManager.audioOnChannelDown = {
            try {
                val ch = AppState.ptt(applicationContext).cycleChannel(-1)
                Toast.makeText(applicationContext, "ערוץ: ${ch.displayName}", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) { Log.e(TAG, "cycleChannel(-1) threw", e) }
        }

        // Register the PTT broadcast receivers on the service.
        registerPttBroadcasts()

        // Eagerly create the PTT controller and connect it to the default
        // channel.
        try {
            // Runs on every service creation, so a sticky restart reconnects to GENERAL.
            val ptt = AppState.ptt(applicationContext)
            ptt.connect(PTTController.Channel.GENERAL)
        } catch (e: Exception) {
            Log.e(TAG, "ptt.connect threw", e)
        }

        // Heartbeat runs in the service so it outlives the Activity.
        try {
            (applicationContext as? MokedApplication)
                ?.heartbeat?.start()
        } catch (e: Exception) { Log.w(TAG, "heartbeat.start failed", e) }
        // Start the WebSocket session in the service for the same reason.
        try {
            (applicationContext as? MokedApplication)
                ?.socket?.start()
        } catch (e: Exception) { Log.w(TAG, "socket.start failed", e) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This runs on every start, including a sticky restart with a null intent. START_STICKY
        // asks the system to recreate the service after it is killed.
        KeepAliveWatchdog.schedule(this)
        return START_STICKY
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        unregisterPttBroadcasts()
        releaseWake()
        releaseServiceWake()
        WifiHold.release()
        // A pending SOS fire is dropped with the service, and no hook points at it any more.
        sosTimer?.let { mainHandler.removeCallbacks(it) }
        sosTimer = null
        PttKeyManager.audioOnDown = null
        PttKeyManager.audioOnUp = null
        PttKeyManager.audioOnSosDown = null
        PttKeyManager.audioOnSosUp = null
        PttKeyManager.audioOnChannelUp = null
        PttKeyManager.audioOnChannelDown = null
        super.onDestroy()
    }

    /**
     * Acquire a long-lived PARTIAL_WAKE_LOCK tied to the service's
     * onCreate → onDestroy lifetime.
     *
     * Idempotent — returns early if the lock is already held.
     */
    private fun acquireServiceWake() {
        // A lock that is already held is kept as is and no second lock is created.
        if (serviceWakeLock?.isHeld == true) return
        try {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            serviceWakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "alpha:ptt-svc",
            ).apply {
                // Because the lock is not reference-counted, a single release() drops it however
                // many times acquire ran.
                setReferenceCounted(false)
                acquire()
            }
            Log.i(TAG, "service wakelock acquired")
        } catch (e: Exception) {
            Log.w(TAG, "service wakelock acquire failed", e)
        }
    }

    private fun releaseServiceWake() {
        try {
            if (serviceWakeLock?.isHeld == true) serviceWakeLock?.release()
        } catch (_: Exception) {}
        serviceWakeLock = null
    }

    /**
     * Register the PTT broadcast receivers on the service Context,
     * not exported on API 33+.
     */
    private fun registerPttBroadcasts() {
        // Guards against registering the same receiver twice.
        if (receiverRegistered) return
        val filter = IntentFilter().apply {
            PttKeyManager.TX_START_ACTIONS.forEach { addAction(it) }
            PttKeyManager.TX_END_ACTIONS.forEach { addAction(it) }
            PttKeyManager.SOS_DOWN_ACTIONS.forEach { addAction(it) }
            PttKeyManager.SOS_UP_ACTIONS.forEach { addAction(it) }
            PttKeyManager.CHANNEL_UP_ACTIONS.forEach { addAction(it) }
            PttKeyManager.CHANNEL_DOWN_ACTIONS.forEach { addAction(it) }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // With RECEIVER_NOT_EXPORTED, broadcasts sent by other apps are not delivered to
                // this receiver.
                registerReceiver(pttReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag")
                registerReceiver(pttReceiver, filter)
            }
            // This is set only after registration succeeds. Otherwise onDestroy would call
            // unregisterReceiver on a receiver that was never registered.
            receiverRegistered = true
            Log.i(TAG, "broadcast receiver registered")
        } catch (e: Exception) {
            Log.w(TAG, "register failed", e)
        }
    }

    private fun unregisterPttBroadcasts() {
        if (!receiverRegistered) return
        try { unregisterReceiver(pttReceiver) } catch (_: Exception) {}
        receiverRegistered = false
    }

    private fun acquireWake() {
        // The early return means a repeat down while the lock is held does not restart the 60 s
        // timeout. After 60 s the lock lapses on its own even if the key is still held.
        if (wakeLock?.isHeld == true) return
        try {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alpha:ptt-tx")
                .apply { setReferenceCounted(false); acquire(60_000L) }  // 60s safety cap
        } catch (e: Exception) {
            Log.w(TAG, "wakelock acquire failed", e)
        }
    }

    /**
     * Pending SOS-long-press fire task. Posted on SOS_DOWN, cancelled on
     * SOS_UP if released before the hold threshold elapses. Only one
     * press at a time (overlapping SOS down/up are nonsensical).
     */
    private var sosTimer: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Fallback SOS hold threshold (2 s) when the tenant profile has not
     * yet been pulled or omits `sos_hold_seconds`. */
    private val SOS_HOLD_DEFAULT_MS = 2000L

    /**
     * Current SOS hold threshold (ms). Read fresh from the tenant profile
     * on every SOS_DOWN.
     */
    private fun currentSosHoldMs(): Long {
        // If the application object is not a MokedApplication, the default threshold is used.
        val application = applicationContext as? MokedApplication ?: return SOS_HOLD_DEFAULT_MS
        // Seconds become clamped milliseconds. For example, 1.5 gives 1500, 12 gives 10000, and -3
        // gives 0, which makes SOS_DOWN post fireSos at once. Any failure reading the profile, or
        // a null value, falls back to 2000.
        val s = try { application.socket.tenantProfile.value?.sos_hold_seconds } catch (_: Throwable) { null }
            ?: return SOS_HOLD_DEFAULT_MS
        // Clamp to 0..10 s.
        return (s * 1000.0).toLong().coerceIn(0L, 10_000L)
    }

    private fun releaseWake() {
        try {
            // The isHeld check skips a timed lock that has already lapsed. The field is cleared
            // either way, so the next acquireWake builds a fresh lock.
            wakeLock?.let { if (it.isHeld) it.release() }
        } catch (_: Exception) {}
        wakeLock = null
    }

    /**
     * Short single-buzz at SOS_DOWN entry — lets the user know the
     * press registered before the long-press threshold elapses. Pairs
     * with the fire confirmation in [fireSos].
     */
    private fun shortBuzz() {
        try {
            val vibMgr = getSystemService(VIBRATOR_SERVICE) as? Vibrator ?: return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // One 80 ms pulse at the default amplitude.
                vibMgr.vibrate(VibrationEffect.createOneShot(80L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibMgr.vibrate(80L)
            }
        } catch (_: Exception) {}
    }

    /** Longer vibration pattern confirming a fired SOS. */
    private fun longBuzz() {
        try {
            val vibMgr = getSystemService(VIBRATOR_SERVICE) as? Vibrator ?: return
            // Off 0, buzz 250, pause 100, buzz 250, pause 100, buzz 400: three pulses over 1100
            // ms. A repeat index of -1 means the pattern plays once.
            val pattern = longArrayOf(0, 250, 100, 250, 100, 400)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibMgr.vibrate(VibrationEffect.createWaveform(pattern, -1))
            } else {
                @Suppress("DEPRECATION")
                vibMgr.vibrate(pattern, -1)
            }
        } catch (_: Exception) {}
    }

    private fun fireSos() {
        // Cleared first so a later SOS_UP has nothing left to remove once the SOS has fired.
        sosTimer = null
        Log.i(TAG, "firing SOS (2 s long press complete)")
        AppState.emergencySos { ok, err ->
            // Marshal back to main for the longBuzz + Toast note.
            mainHandler.post {
                if (ok) {
                    longBuzz()
                    Toast.makeText(applicationContext, "✱ SOS נשלח", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(applicationContext, "SOS נכשל: ${err ?: "no network"}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun buildNotification(): Notification {
        val openIntent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds. A
        // mutability flag is required on API 31+.
        val pending = PendingIntent.getActivity(
            this, 0, openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // Current channel name in the persistent notification.
        val channel = AppState.pttOrNull()?.currentChannel()?.displayName ?: "כללי"
        val body = "משדר מיקום ומצב · ערוץ $channel"

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mgr = getSystemService(NotificationManager::class.java)
            // The channel is created once. Android ignores later changes to the importance of an
            // existing channel, so editing IMPORTANCE_LOW does not affect installs that already
            // have it.
            if (mgr.getNotificationChannel(NOTIF_CHANNEL) == null) {
                val ch = NotificationChannel(
                    NOTIF_CHANNEL,
                    "מכשיר חירום (תמיד פעיל)",
                    NotificationManager.IMPORTANCE_LOW,
                ).apply {
                    description = "שידור מיקום, סטטוס ו-PTT ברקע — אסור לכבות"
                    setShowBadge(false)
                }
                mgr.createNotificationChannel(ch)
            }
            Notification.Builder(this, NOTIF_CHANNEL)
                .setContentTitle("🚨 מכשיר חירום פעיל")
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setContentIntent(pending)
                .build()
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
                .setContentTitle("🚨 מכשיר חירום פעיל")
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setContentIntent(pending)
                .setPriority(Notification.PRIORITY_LOW)
                .build()
        }
    }
}
