/*
 * Keeps one push-only WebSocket to the dispatcher endpoint open and folds each JSON frame into
 * in-memory state for the UI. start launches a loop on an IO scope. The loop reads the token,
 * suspends in connectOnce until that socket closes or fails, then waits three seconds and tries
 * again. It stops for good when the token is missing or the server closes with 4401. Frames are
 * parsed with Gson and routed by handle: map state goes into StateFlows, and one-shot notices go
 * out through buffered SharedFlows. stop sets a flag, closes the socket and cancels the loop.
 */
package il.lansafen.moked.data

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Live connection to the backend WS endpoint with auto-reconnect.
 * Pushes incoming event/device deltas into StateFlows that the UI subscribes to.
 *
 * Endpoint: /ws/dispatcher?token=<token> — push-only feed:
 *   snapshot, event_added, event_updated, event_closed, responder_added,
 *   location_update, device_heartbeat, device_dropped, location_share_received,
 *   device_command, tenant_profile_updated and the peer_* variants.
 */
class MokedSocket(private val tokenStore: TokenStore) {
    /**
     * IDLE is set only at construction and by stop. AUTH_REQUIRED ends the connect loop, which
     * stays ended until start is called again.
     */
    enum class State { IDLE, CONNECTING, OPEN, RECONNECTING, AUTH_REQUIRED }

    /** A shared location received over the socket. */
    data class LocationShareUpdate(
        val token: String,
        val lat: Double,
        val lng: Double,
        val addr: String?,
        val phone: String?,
    )

    /** A command the dispatcher pushes at a target device. */
    data class DeviceCommand(
        val command: String,
        val targetDeviceId: String,
        val reason: String? = null,
        val pkg: String? = null,
    )

    /**
     * One Gson instance serves both frame parsing and the Event, Device and TenantProfile
     * conversions.
     */
    private val gson = Gson()
    /**
     * A 20 s ping detects a dead connection. A read timeout of 0 disables read timeouts, so a
     * quiet push feed is not torn down between frames.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .build()

    /**
     * Events are keyed by Event.id. A snapshot replaces the whole map; event_added, event_updated,
     * event_closed, responder_added and location_update patch single entries.
     */
    private val _events = MutableStateFlow<Map<String, Event>>(emptyMap())
    val events: StateFlow<Map<String, Event>> = _events.asStateFlow()

    /**
     * Devices are keyed by device_id and hold both own and peer devices, since the heartbeat and
     * drop handlers for both write here.
     */
    private val _devices = MutableStateFlow<Map<String, Device>>(emptyMap())
    val devices: StateFlow<Map<String, Device>> = _devices.asStateFlow()

    /** Events pushed from peer tenants. */
    private val _peerEvents = MutableStateFlow<Map<String, Event>>(emptyMap())
    /**
     * A snapshot replaces this map only when it carries peer_events. peer_event_closed removes the
     * entry instead of marking it closed.
     */
    val peerEvents: StateFlow<Map<String, Event>> = _peerEvents.asStateFlow()

    /** Tenant profile from the snapshot or a tenant_profile_updated frame. */
    private val _tenantProfile = MutableStateFlow(TenantProfile())
    val tenantProfile: StateFlow<TenantProfile> = _tenantProfile.asStateFlow()

    /**
     * New incidents: sos/call events arriving via "event_added" and sos
     * events arriving via "peer_event_added". SharedFlow (not State)
     * because the consumer should react once per arrival.
     */
    private val _incidents = MutableSharedFlow<Event>(extraBufferCapacity = 16)
    /**
     * There is no replay, so an incident emitted while nobody collects is lost. The extra buffer
     * of 16 lets emits complete without waiting while collectors are slow.
     */
    val incidents: SharedFlow<Event> = _incidents.asSharedFlow()

    /** One-shot emits per `location_share_received` frame. */
    private val _locationShare = MutableSharedFlow<LocationShareUpdate>(extraBufferCapacity = 4)
    val locationShare: SharedFlow<LocationShareUpdate> = _locationShare.asSharedFlow()

    /** Dispatcher device-command pushes (see [DeviceCommand]). */
    private val _deviceCommands = MutableSharedFlow<DeviceCommand>(extraBufferCapacity = 8)
    val deviceCommands: SharedFlow<DeviceCommand> = _deviceCommands.asSharedFlow()

    private val _state = MutableStateFlow(State.IDLE)
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * SupervisorJob keeps a failing child, such as one emit coroutine, from cancelling the connect
     * loop or its siblings.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var ws: WebSocket? = null
    private var connectJob: Job? = null
    /**
     * Marked volatile because stop writes it on the caller's thread while the loop reads it on an
     * IO thread.
     */
    @Volatile private var stopped = false

    fun start() {
        // A second start while the loop is running does nothing, so only one loop runs at a time.
        if (connectJob?.isActive == true) return
        stopped = false
        connectJob = scope.launch {
            while (!stopped) {
                // The token is read again on every pass, so a token stored after a drop is used on
                // the next reconnect.
                val token = tokenStore.getToken()
                if (token.isNullOrBlank()) {
                    _state.value = State.AUTH_REQUIRED
                    return@launch
                }
                _state.value = State.CONNECTING
                // Suspends for the whole life of one socket and returns only once it has closed or
                // failed.
                val reason = connectOnce(token)
                if (reason == CloseReason.AUTH_FAIL) {
                    _state.value = State.AUTH_REQUIRED
                    return@launch
                }
                // Catches a stop that happened while the socket was live, so the state is not
                // moved to RECONNECTING.
                if (stopped) return@launch
                _state.value = State.RECONNECTING
                // The delay is fixed, with no backoff. For example, a network drop shows
                // RECONNECTING for 3 s, then CONNECTING again.
                delay(3000)
            }
        }
    }

    fun stop() {
        // The flag is set first so that, if the loop is between steps, it exits at its next
        // stopped check instead of reconnecting.
        stopped = true
        ws?.close(1000, "client_stop")
        ws = null
        // Cancelling the job cancels the suspended connectOnce, which runs its
        // invokeOnCancellation handler.
        connectJob?.cancel()
        connectJob = null
        _state.value = State.IDLE
    }

    private enum class CloseReason { NETWORK, AUTH_FAIL }

    /**
     * Resumes exactly once with why the socket ended. The cont.isActive checks keep a later
     * callback from resuming a continuation that is already finished or cancelled.
     */
    private suspend fun connectOnce(token: String): CloseReason = suspendCancellableCoroutine { cont ->
        val wsUrl = tokenStore.serverUrl.trimEnd('/').replaceFirst("http", "ws") +
            "/ws/dispatcher?token=$token"
        val req = Request.Builder().url(wsUrl).build()
        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // stop() while this socket was connecting cancelled the attempt: close it and keep IDLE.
                if (!cont.isActive) { webSocket.close(1000, "cancel"); return }
                ws = webSocket
                _state.value = State.OPEN
            }
            // Any exception from parsing or from handle is logged and the frame is dropped. The
            // socket stays open.
            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    val msg = gson.fromJson(text, JsonObject::class.java)
                    handle(msg)
                } catch (e: Throwable) {
                    Log.w(TAG, "bad frame: ${e.message}")
                }
            }
            // Echoing the server's close completes the close handshake, so onClosed fires and
            // resumes the continuation.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, reason)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                ws = null
                // Close code 4401 means the token was rejected.
                if (cont.isActive) cont.resume(if (code == 4401) CloseReason.AUTH_FAIL else CloseReason.NETWORK)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                ws = null
                if (cont.isActive) cont.resume(CloseReason.NETWORK)
            }
        }
        // Returns at once. The outcome arrives later through the listener callbacks on OkHttp's
        // threads.
        client.newWebSocket(req, listener)
        cont.invokeOnCancellation { ws?.close(1000, "cancel") }
    }

    /**
     * Runs on the socket's reader thread. A missing or unknown type matches no branch and changes
     * nothing. Deltas use update so each read-modify-write of a map is atomic.
     */
    private fun handle(msg: JsonObject) {
        when (msg.get("type")?.asString) {
            "snapshot" -> {
                // Both arrays are required; the frame is ignored if either is missing.
                val evArr = msg.getAsJsonArray("events") ?: return
                val devArr = msg.getAsJsonArray("devices") ?: return
                // Entries that fail to convert are skipped. With duplicate ids, associateBy keeps
                // the last one.
                val evs = evArr.mapNotNull { toEvent(it.asJsonObject) }
                val devs = devArr.mapNotNull { toDevice(it.asJsonObject) }
                _events.value = evs.associateBy { it.id }
                _devices.value = devs.associateBy { it.device_id }
                // Peer events are optional.
                msg.getAsJsonArray("peer_events")?.let { arr ->
                    _peerEvents.value = arr.mapNotNull { toEvent(it.asJsonObject) }
                        .associateBy { it.id }
                }
                // The tenant profile is optional; a parse failure is ignored.
                msg.getAsJsonObject("tenant_profile")?.let { tp ->
                    runCatching<TenantProfile> { gson.fromJson(tp, TenantProfile::class.java) }
                        .onSuccess { _tenantProfile.value = it }
                }
            }
            "tenant_profile_updated" -> {
                // The whole frame, type field included, is given to Gson as the TenantProfile. A
                // failure leaves the old profile in place.
                runCatching<TenantProfile> { gson.fromJson(msg, TenantProfile::class.java) }
                    .onSuccess { _tenantProfile.value = it }
            }
            "location_share_received" -> {
                // token, lat and lng are required, and an explicit JSON null counts as missing.
                // addr and phone may be absent.
                val token = msg.get("token")?.takeUnless { it.isJsonNull }?.asString ?: return
                val lat = msg.get("lat")?.takeUnless { it.isJsonNull }?.asDouble ?: return
                val lng = msg.get("lng")?.takeUnless { it.isJsonNull }?.asDouble ?: return
                val addr = msg.get("addr")?.takeUnless { it.isJsonNull }?.asString
                val phone = msg.get("phone")?.takeUnless { it.isJsonNull }?.asString
                // handle is not a suspend function, so the emit runs in its own coroutine on the
                // scope.
                scope.launch {
                    _locationShare.emit(LocationShareUpdate(token, lat, lng, addr, phone))
                }
            }
            "device_command" -> {
                // The dispatcher is pushing a one-shot action at a device.
                val command = msg.get("command")?.takeUnless { it.isJsonNull }?.asString ?: return
                val target = msg.get("target_device_id")?.takeUnless { it.isJsonNull }?.asString ?: return
                val reason = msg.get("reason")?.takeUnless { it.isJsonNull }?.asString
                val pkg = msg.get("package")?.takeUnless { it.isJsonNull }?.asString
                scope.launch { _deviceCommands.emit(DeviceCommand(command, target, reason, pkg)) }
            }
            "event_added" -> {
                // Inserts the event, or replaces one with the same id.
                val ev = msg.getAsJsonObject("event")?.let(::toEvent) ?: return
                _events.update { it + (ev.id to ev) }
                // Fire on new-event arrival, never on updates. Only sos/call
                // raise an incident.
                if (ev.kind == "sos" || ev.kind == "call") {
                    scope.launch { _incidents.emit(ev) }
                }
            }
            "peer_event_added" -> {
                // Tag the event as a peer event with its source tenant and add
                // it to the peer feed.
                val ev = msg.getAsJsonObject("event")?.let(::toEvent)?.copy(
                    isPeer = true,
                    source_tenant_id = msg.get("source_tenant_id")?.takeUnless { it.isJsonNull }?.asString,
                    source_tenant_name = msg.get("source_tenant_name")?.takeUnless { it.isJsonNull }?.asString,
                ) ?: return
                _peerEvents.update { it + (ev.id to ev) }
                // Peer sos events also raise an incident.
                if (ev.kind == "sos") scope.launch { _incidents.emit(ev) }
            }
            "event_updated" -> {
                val ev = msg.getAsJsonObject("event")?.let(::toEvent) ?: return
                _events.update { it + (ev.id to ev) }
            }
            "event_closed" -> {
                // The event stays in the map marked closed. An unknown id leaves the map
                // unchanged.
                val id = msg.get("id")?.asString ?: return
                _events.update { cur ->
                    val ev = cur[id] ?: return@update cur
                    cur + (id to ev.copy(closed = true))
                }
            }
            "peer_event_closed" -> {
                val id = msg.get("id")?.asString ?: return
                _peerEvents.update { it - id }
            }
            "responder_added" -> {
                val eid = msg.get("event_id")?.asString ?: return
                val did = msg.get("device_id")?.asString ?: return
                val name = msg.get("name")?.asString
                // Converts to seconds as a fraction, e.g. 1234567 ms becomes 1234.567.
                val nowSec = System.currentTimeMillis() / 1000.0
                _events.update { cur ->
                    val ev = cur[eid] ?: return@update cur
                    val rs = ev.responders.orEmpty()
                    // Any existing entry for this device is replaced by a Responder that carries
                    // only name and ts.
                    val updated = rs + (did to Responder(name = name, ts = nowSec))
                    cur + (eid to ev.copy(responders = updated))
                }
            }
            "location_update" -> {
                val eid = msg.get("event_id")?.asString ?: return
                val did = msg.get("device_id")?.asString ?: return
                val lat = msg.get("lat")?.takeUnless { it.isJsonNull }?.asDouble
                val lng = msg.get("lng")?.takeUnless { it.isJsonNull }?.asDouble
                val accM = msg.get("accuracy_m")?.takeUnless { it.isJsonNull }?.asFloat
                val ts = msg.get("ts")?.takeUnless { it.isJsonNull }?.asDouble
                // Each field that is null in the frame keeps its previous value. A responder not
                // seen before starts from Responder() defaults, and an unknown event_id is
                // ignored.
                _events.update { cur ->
                    val ev = cur[eid] ?: return@update cur
                    val rs = ev.responders.orEmpty()
                    val existing = rs[did] ?: Responder()
                    val updated = rs + (did to existing.copy(
                        lat = lat ?: existing.lat,
                        lng = lng ?: existing.lng,
                        accuracy_m = accM ?: existing.accuracy_m,
                        ts = ts ?: existing.ts,
                    ))
                    cur + (eid to ev.copy(responders = updated))
                }
            }
            "device_heartbeat" -> {
                val dev = msg.getAsJsonObject("device")?.let(::toDevice) ?: return
                // A heartbeat adds the device or overwrites it with the full new record.
                _devices.update { it + (dev.device_id to dev) }
            }
            "peer_device_heartbeat" -> {
                // Peer devices share the same map as own devices.
                val dev = msg.getAsJsonObject("device")?.let(::toDevice) ?: return
                _devices.update { it + (dev.device_id to dev) }
            }
            "device_dropped", "peer_device_dropped" -> {
                // Both drops live in the same _devices map keyed by device_id, so
                // reuse a single handler.
                val id = msg.get("device_id")?.asString ?: return
                _devices.update { it - id }
            }
        }
    }

    private companion object {
        const val TAG = "MokedSocket"
    }

    /**
     * Returns null instead of throwing, so callers can drop bad entries with mapNotNull or return
     * early. The failing payload is logged.
     */
    private fun toEvent(json: JsonObject): Event? = try {
        gson.fromJson(json, Event::class.java)
    } catch (e: Throwable) {
        Log.w(TAG, "event parse failed: ${e.message} — payload=$json")
        null
    }
    private fun toDevice(json: JsonObject): Device? = try {
        gson.fromJson(json, Device::class.java)
    } catch (e: Throwable) {
        Log.w(TAG, "device parse failed: ${e.message} — payload=$json")
        null
    }
}
