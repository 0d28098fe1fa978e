/*
 * Holds the responder's event state as LiveData and sends server updates for the event this device
 * is handling. init subscribes to the application's socket: the events stream becomes a
 * newest-first list of open events, and the incidents stream sets the current event with progress
 * "taken". markArrived, finishEvent and abandonEvent all go through postForCurrent, which changes
 * local state only after the server call succeeds. init must run first, since every call fails
 * early while app is null.
 */
package il.lansafen.moked.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import il.lansafen.moked.MokedApplication
import il.lansafen.moked.ptt.PTTController
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The responder's state, fed from the live feed: the open events, the event this device is
 * handling and how far it got ("taken" -> "arrived"), plus the calls that move it on the server.
 * Callbacks run on a background thread.
 */
object AppState {
    private const val TAG = "AppState"

    @Volatile var app: MokedApplication? = null
        private set
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var feedJob: Job? = null

    private val _openEvents = MutableLiveData<List<Event>>(emptyList())
    val openEvents: LiveData<List<Event>> = _openEvents
    private val _latestEvent = MutableLiveData<Event?>(null)
    val latestEvent: LiveData<Event?> = _latestEvent
    private val _currentEventId = MutableLiveData<String?>(null)
    val currentEventId: LiveData<String?> = _currentEventId
    private val _progress = MutableLiveData<String?>(null)
    val progress: LiveData<String?> = _progress

    /** Sets a value on the main thread, from any thread. */
    private fun <T> MutableLiveData<T>.post(value: T) {
        // A new main-looper Handler on each call moves the write to the main thread, so the
        // IO-thread collectors and callbacks never set a value directly.
        Handler(Looper.getMainLooper()).post { this.value = value }
    }

    /** Called from MokedApplication.onCreate, on the main thread. */
    fun init(app: MokedApplication) {
        this.app = app
        _openEvents.value = emptyList()
        _latestEvent.value = null
        _currentEventId.value = null
        _progress.value = null
        // Cancelling the previous feed stops a second init from leaving two collectors writing the
        // same LiveData.
        feedJob?.cancel()
        feedJob = scope.launch {
            launch {
                // Each stream gets its own child coroutine because collect suspends until its flow
                // ends; events without created_at sort as 0.0, so they come last.
                app.socket.events.collect { events ->
                    _openEvents.post(events.values.filter { it.isOpen }.sortedByDescending { it.created_at ?: 0.0 })
                }
            }
            launch { app.socket.incidents.collect { onIncident(app, it) } }
        }
    }

    /** An incident for this device (or for no device in particular) becomes the current event. */
    private fun onIncident(app: MokedApplication, ev: Event) {
        val targets = ev.targetDevices
        // A null or empty target list means every device; a non-empty list without this device's
        // id drops the incident, e.g. targets ["a","b"] with deviceId "c" returns here.
        if (!targets.isNullOrEmpty() && app.tokenStore.deviceId !in targets) return
        _latestEvent.post(ev)
        _currentEventId.post(ev.id)
        _progress.post("taken")
    }

    fun isLoggedIn(): Boolean = app?.tokenStore?.isLoggedIn() == true

    fun isCurrentEventSos(): Boolean {
        val id = currentEventId.value ?: return false
        // Looks in the open list first and falls back to latestEvent only when its id matches;
        // both are read from values that may still lag queued posts.
        val ev = openEvents.value?.firstOrNull { it.id == id } ?: latestEvent.value?.takeIf { it.id == id }
        // equals on a nullable String gives false when the event or its kind is null.
        return ev?.kind.equals("sos", ignoreCase = true)
    }

    fun markArrived(cb: (Boolean) -> Unit) =
        postForCurrent(cb, { api, id, req -> api.markArrived(id, req) }) { _progress.post("arrived") }

    fun finishEvent(cb: (Boolean) -> Unit) =
        postForCurrent(cb, { api, id, req -> api.finishEvent(id, req) }) { clearCurrent() }

    fun abandonEvent(cb: (Boolean) -> Unit) =
        postForCurrent(cb, { api, id, req -> api.abandonEvent(id, req) }) { clearCurrent() }

    private fun clearCurrent() {
        _currentEventId.post(null)
        _progress.post(null)
    }

    private fun postForCurrent(
        cb: (Boolean) -> Unit,
        call: suspend (MokedApi, String, FinishRequest) -> Unit,
        onOk: () -> Unit,
    ) {
        val a = app
        val id = currentEventId.value
        val deviceId = a?.tokenStore?.deviceId
        // Fails at once, before any coroutine starts, when init has not run, no event is current
        // or there is no device id.
        if (a == null || id == null || deviceId == null) { cb(false); return }
        scope.launch {
            val ok = try {
                call(a.api, id, FinishRequest(deviceId)); true
            } catch (t: Throwable) {
                Log.w(TAG, "event $id update failed: ${t.message}"); false
            }
            // onOk only posts its LiveData writes, so cb, which runs on an IO thread, may still
            // read the old values.
            if (ok) onOk()
            cb(ok)
        }
    }

    /** Registers a new SOS event from this device at its last known location. */
    fun emergencySos(cb: (Boolean, String?) -> Unit) {
        val a = app
        val deviceId = a?.tokenStore?.deviceId
        // A blank device id is refused as well as a null one.
        if (a == null || deviceId.isNullOrBlank()) { cb(false, "not logged in"); return }
        scope.launch {
            // With no known location, lat and lng are sent as null.
            val loc = lastKnownLocation(a)
            val req = EventRegister(
                event_id = UUID.randomUUID().toString(),
                kind = "sos",
                message = "SOS · ${a.tokenStore.displayName ?: deviceId}",
                device_id = deviceId,
                lat = loc?.latitude,
                lng = loc?.longitude,
            )
            try {
                val resp = a.api.registerEvent(req)
                cb(resp.ok, if (resp.ok) null else "refused")
            } catch (t: Throwable) {
                cb(false, t.message)
            }
        }
    }

    /** The PTT controller, bound to the application context. */
    fun ptt(ctx: Context): PTTController {
        // Only the application context is handed over, so the singleton controller keeps no
        // Activity.
        PTTController.attach(ctx.applicationContext)
        return PTTController
    }

    fun pttOrNull(): PTTController? = if (PTTController.isAttached()) PTTController else null
}

val Event.displayId: String
    get() = id

val Event.displayKind: String
    get() = when (kind?.lowercase()) {
        "sos" -> "SOS"
        "info" -> "מידע"
        else -> "קריאה"
    }

val Event.displayBody: String
    get() = displayBody("he")

fun Event.displayBody(lang: String): String {
    val addr = localized("addr", lang)?.takeIf { it.isNotBlank() }
    val msg = localized("message", lang)?.takeIf { it.isNotBlank() }
    // When address and message are both null or blank, the joined text is empty and the result is
    // "".
    return listOfNotNull(addr, msg).joinToString(" · ").ifBlank { msg ?: addr ?: "" }
}

val Device.pocstar_group_id: String?
    get() = groupId

val Device.pocstar_group_name: String?
    get() = groupName

val Device.ts: Double?
    get() = last_seen?.toDouble()
