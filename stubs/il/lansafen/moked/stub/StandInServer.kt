/*
 * Answers every HTTP request through the one dispatcher installed by start. The two socket paths
 * and the two login paths need no token; every other path needs a Bearer token issued by
 * newSession, and any exception thrown while routing becomes a 400 whose detail is the exception's
 * message. Handlers that change tenant state run under a lock on the server and send each event or
 * device change as a typed JSON frame to that tenant's live-feed sockets. A feed socket is added
 * under the same lock only after its snapshot is sent, so no update reaches it before the
 * snapshot. Signalling sockets relay text and binary frames among peers in the same room.
 */
package il.lansafen.moked.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.Closeable
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * STAND-IN for the dispatch centre's backend, which can't be had here: its REST API (logins,
 * heartbeat, SOS, event progress, dispatch, PTT channel list), the /ws/dispatcher live feed and the
 * /ws/ptt signalling socket. One process on 127.0.0.1, a free port. It keeps real state (tenants,
 * accounts, registered device ids, devices, events, rooms), seeded by its caller, checks every
 * token and password, and computes every answer. Not part of the app.
 */
class StandInServer : Closeable {
    private class Tenant(val id: String, val name: String, val sosHoldSeconds: Double?, val settingsPin: String?) {
        val events = LinkedHashMap<String, JsonObject>()
        val devices = LinkedHashMap<String, JsonObject>()
        val channels = mutableListOf<Channel>()
    }
    private class Channel(val slug: String, val name: String, val color: String?, val secret: String, val sharedWith: Set<String>)
    private class Account(val tenant: String, val username: String, val password: String, val deviceId: String,
                          val name: String, val canDispatch: Boolean)
    private class Session(val token: String, val account: Account)
    private class Peer(val id: String, val name: String, val room: String, val ws: WebSocket)

    private val gson = Gson()
    private val server = MockWebServer()
    private val tenants = ConcurrentHashMap<String, Tenant>()
    private val accounts = CopyOnWriteArrayList<Account>()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val feeds = CopyOnWriteArrayList<Pair<String, WebSocket>>()
    private val peers = CopyOnWriteArrayList<Peer>()
    private val ids = AtomicInteger()

    /** How many requests have reached the server. */
    val requestCount: Int get() = server.requestCount

    /** Base address of the API, for the app's server setting. */
    val url: String get() = server.url("/api").toString()

    fun start(): StandInServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                try { route(request) } catch (e: Exception) { json(400, detail(e.message ?: "bad request")) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() {
        feeds.forEach { it.second.close(1001, "server stopping") }
        peers.forEach { it.ws.close(1001, "server stopping") }
        server.close()
    }

    fun addTenant(id: String, name: String, sosHoldSeconds: Double? = null, settingsPin: String? = null) {
        tenants[id] = Tenant(id, name, sosHoldSeconds, settingsPin)
    }

    /** An account whose device id is registered for device-id login. */
    fun addAccount(tenant: String, username: String, password: String, deviceId: String, name: String,
                   canDispatch: Boolean = false) {
        accounts += Account(tenant, username, password, deviceId, name, canDispatch)
    }

    fun addChannel(tenant: String, slug: String, name: String, secret: String, color: String? = null,
                   sharedWith: Set<String> = emptySet()) {
        tenant(tenant).channels += Channel(slug, name, color, secret, sharedWith)
    }

    /** The server's copy of an event, as JSON text (null when there is none). */
    fun event(tenant: String, id: String): String? = synchronized(this) { tenant(tenant).events[id]?.toString() }

    fun events(tenant: String): List<String> = synchronized(this) { tenant(tenant).events.values.map { it.toString() } }

    private fun tenant(id: String) = tenants[id] ?: throw IllegalArgumentException("unknown tenant $id")

    // ---------------------------------------------------------------- REST

    private fun route(req: RecordedRequest): MockResponse {
        val path = req.url.encodedPath.removePrefix("/api")
        val body = req.body?.utf8()?.takeIf { it.isNotBlank() }?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
        when {
            path == "/ws/dispatcher" -> return upgrade(feedListener(req.url.queryParameter("token")))
            path == "/ws/ptt" -> return upgrade(signalListener(req.url.queryParameter("token"),
                req.url.queryParameter("room").orEmpty(), req.url.queryParameter("name").orEmpty()))
            path == "/auth/responder/login" -> return login(body)
            path == "/auth/responder/imei" -> return imeiLogin(body)
        }
        val session = req.headers["Authorization"]?.removePrefix("Bearer ")?.let { sessions[it] }
            ?: return json(401, detail("not authenticated"))
        val acc = session.account
        val t = tenant(acc.tenant)
        val m = Regex("^/events/([^/]+)/(arrived|finish|abandon)$").find(path)
        return synchronized(this) {
            when {
                path == "/devices/heartbeat" -> heartbeat(t, acc, body)
                path == "/events/register" -> register(t, acc, body)
                path == "/events/dispatch" -> dispatchEvent(t, acc, body)
                path == "/ptt/channels" && req.method == "GET" -> channels(acc)
                m != null -> progress(t, acc, m.groupValues[1], m.groupValues[2], body)
                else -> json(404, detail("no such endpoint"))
            }
        }
    }

    private fun newSession(acc: Account): JsonObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = Session(token, acc)
        return JsonObject().apply {
            addProperty("token", token)
            addProperty("device_id", acc.deviceId)
            addProperty("tenant_id", acc.tenant)
            addProperty("name", acc.name)
            addProperty("can_dispatch", acc.canDispatch)
        }
    }

    private fun login(body: JsonObject): MockResponse {
        val acc = accounts.firstOrNull {
            it.tenant == body.str("tenant_id") && it.username == body.str("username") && it.password == body.str("password")
        } ?: return json(401, detail("שם משתמש או סיסמה שגויים"))
        return json(200, newSession(acc))
    }

    private fun imeiLogin(body: JsonObject): MockResponse {
        val found = accounts.filter { it.deviceId == body.str("imei") }
        if (found.isEmpty()) return json(404, detail("device not registered"))
        if (found.map { it.tenant }.distinct().size > 1) {
            return json(200, JsonObject().apply {
                addProperty("ambiguous", true)
                add("tenants", JsonArray().apply { found.forEach { add(it.tenant) } })
            })
        }
        return json(200, newSession(found.first()))
    }

    private fun heartbeat(t: Tenant, acc: Account, body: JsonObject): MockResponse {
        if (body.str("device_id") != acc.deviceId) return json(403, detail("device mismatch"))
        val dev = t.devices.getOrPut(acc.deviceId) { JsonObject() }
        dev.addProperty("device_id", acc.deviceId)
        dev.addProperty("name", body.str("name") ?: acc.name)
        for (k in listOf("lat", "lng", "accuracy_m", "battery")) body.get(k)?.let { dev.add(k, it) }
        dev.addProperty("last_seen", System.currentTimeMillis() / 1000)
        push(t.id, "device_heartbeat", "device", dev)
        return ok()
    }

    private fun newEvent(t: Tenant, id: String, body: JsonObject, fields: List<String>): JsonObject {
        val ev = JsonObject()
        ev.addProperty("id", id)
        for (k in fields) body.get(k)?.takeUnless { it.isJsonNull }?.let { ev.add(k, it) }
        ev.addProperty("created_at", System.currentTimeMillis() / 1000.0)
        ev.add("responders", JsonObject())
        t.events[id] = ev
        push(t.id, "event_added", "event", ev)
        return ev
    }

    private fun register(t: Tenant, acc: Account, body: JsonObject): MockResponse {
        if (body.str("device_id") != acc.deviceId) return json(403, detail("device mismatch"))
        val id = body.str("event_id") ?: return json(400, detail("event_id required"))
        if (t.events.containsKey(id)) return json(409, detail("event exists"))
        newEvent(t, id, body, listOf("kind", "message", "lat", "lng", "addr", "pocstar_group_id", "pocstar_group_name"))
        return json(200, JsonObject().apply { addProperty("ok", true); addProperty("event_id", id) })
    }

    private fun dispatchEvent(t: Tenant, acc: Account, body: JsonObject): MockResponse {
        if (!acc.canDispatch) return json(403, detail("not a dispatcher"))
        if (body.str("kind").isNullOrBlank() || body.str("message").isNullOrBlank()) return json(400, detail("kind and message required"))
        val id = "ev-" + ids.incrementAndGet()
        newEvent(t, id, body, listOf("kind", "message", "addr", "lat", "lng", "target_group_id", "target_devices",
            "caller_name", "caller_phone", "attachments"))
        return json(200, JsonObject().apply { addProperty("ok", true); addProperty("event_id", id) })
    }

    private fun progress(t: Tenant, acc: Account, id: String, action: String, body: JsonObject): MockResponse {
        if (body.str("device_id") != acc.deviceId) return json(403, detail("device mismatch"))
        val ev = t.events[id] ?: return json(404, detail("event not found"))
        if (ev.get("closed")?.asBoolean == true) return json(400, detail("event closed"))
        val responders = ev.getAsJsonObject("responders")
        when (action) {
            "arrived" -> responders.add(acc.deviceId, JsonObject().apply {
                addProperty("name", acc.name); addProperty("ts", System.currentTimeMillis() / 1000.0)
            })
            "finish" -> {
                if (!responders.has(acc.deviceId)) return json(409, detail("not arrived"))
                val fin = ev.getAsJsonObject("finished_by") ?: JsonObject().also { ev.add("finished_by", it) }
                fin.addProperty(acc.deviceId, acc.name)
            }
            "abandon" -> responders.remove(acc.deviceId)
        }
        push(t.id, "event_updated", "event", ev)
        return ok()
    }

    private fun channels(acc: Account): MockResponse {
        val list = JsonArray()
        fun add(owner: Tenant, ch: Channel, shared: Boolean) = list.add(JsonObject().apply {
            addProperty("slug", ch.slug); addProperty("name", ch.name); addProperty("color", ch.color)
            addProperty("join_secret", ch.secret); addProperty("shared", shared)
            if (shared) { addProperty("source_tenant_id", owner.id); addProperty("source_tenant_name", owner.name) }
        })
        tenants.values.filter { it.id != acc.tenant }.forEach { o ->
            o.channels.filter { acc.tenant in it.sharedWith }.forEach { add(o, it, true) }
        }
        tenant(acc.tenant).channels.forEach { add(tenant(acc.tenant), it, false) }
        return json(200, JsonObject().apply { add("channels", list) })
    }

    // ---------------------------------------------------------------- live feed

    private fun push(tenant: String, type: String, key: String, value: JsonObject) {
        val frame = JsonObject().apply { addProperty("type", type); add(key, value) }.toString()
        feeds.filter { it.first == tenant }.forEach { it.second.send(frame) }
    }

    private fun feedListener(token: String?) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            val acc = token?.let { sessions[it] }?.account
            if (acc == null) { webSocket.close(4401, "unauthorized"); return }
            synchronized(this@StandInServer) {
                val t = tenant(acc.tenant)
                webSocket.send(JsonObject().apply {
                    addProperty("type", "snapshot")
                    add("events", JsonArray().apply { t.events.values.forEach { add(it) } })
                    add("devices", JsonArray().apply { t.devices.values.forEach { add(it) } })
                    add("tenant_profile", JsonObject().apply {
                        addProperty("sos_hold_seconds", t.sosHoldSeconds)
                        addProperty("settings_pin", t.settingsPin)
                    })
                }.toString())
                feeds += acc.tenant to webSocket
            }
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            feeds.removeIf { it.second === webSocket }
            webSocket.close(code, null)
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            feeds.removeIf { it.second === webSocket }
        }
    }

    // ---------------------------------------------------------------- PTT signalling

    /** Rooms are "<tenant>:<slug>": the caller's own tenant, or a channel another tenant shares with it. */
    private fun mayJoin(acc: Account, room: String): Boolean {
        val owner = room.substringBefore(':')
        if (owner == acc.tenant) return true
        val slug = room.substringAfter(':')
        return tenants[owner]?.channels?.any { it.slug == slug && acc.tenant in it.sharedWith } == true
    }

    private fun sendTo(room: String, except: Peer?, msg: JsonObject) {
        val text = msg.toString()
        peers.filter { it.room == room && it !== except }.forEach { it.ws.send(text) }
    }

    private fun signalListener(token: String?, room: String, name: String) = object : WebSocketListener() {
        var me: Peer? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            val acc = token?.let { sessions[it] }?.account
            if (acc == null) { webSocket.close(4401, "unauthorized"); return }
            if (!mayJoin(acc, room)) { webSocket.close(4403, "forbidden room"); return }
            val peer = Peer("p" + ids.incrementAndGet(), name.ifBlank { acc.name }, room, webSocket)
            val present = peers.filter { it.room == room }
            // In the room before anyone hears of it, so a peer told of it can reach it at once.
            peers += peer
            me = peer
            webSocket.send(JsonObject().apply {
                addProperty("type", "joined"); addProperty("peerId", peer.id); add("rtpCapabilities", JsonObject())
                add("peers", JsonArray().apply {
                    present.forEach {
                        add(JsonObject().apply { addProperty("peerId", it.id); addProperty("peerName", it.name) })
                    }
                })
            }.toString())
            sendTo(room, peer, JsonObject().apply {
                addProperty("type", "peerJoined"); addProperty("peerId", peer.id); addProperty("peerName", peer.name)
            })
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val peer = me ?: return
            val msg = gson.fromJson(text, JsonObject::class.java)
            when (msg.str("type")) {
                "pttStart" -> sendTo(room, peer, JsonObject().apply {
                    addProperty("type", "pttBy"); addProperty("peerId", peer.id); addProperty("peerName", peer.name)
                    addProperty("emergency", room.substringAfter(':') == "emergency")
                })
                "pttStop" -> sendTo(room, peer, JsonObject().apply {
                    addProperty("type", "pttRelease"); addProperty("peerId", peer.id)
                })
                "callInvite" -> {
                    val members = msg.getAsJsonArray("memberIds") ?: JsonArray()
                    val invite = JsonObject().apply {
                        addProperty("type", "callInvite"); add("room", msg.get("room")); add("memberIds", members)
                        addProperty("callerId", peer.id); addProperty("callerName", peer.name)
                    }.toString()
                    val wanted = members.map { it.asString }.toSet()
                    peers.filter { it.id in wanted }.forEach { it.ws.send(invite) }
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val peer = me ?: return
            peers.filter { it.room == room && it !== peer }.forEach { it.ws.send(bytes) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            leave()
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = leave()

        private fun leave() {
            val peer = me ?: return
            me = null
            peers.remove(peer)
            sendTo(room, null, JsonObject().apply { addProperty("type", "peerLeft"); addProperty("peerId", peer.id) })
        }
    }

    // ---------------------------------------------------------------- helpers

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun detail(text: String) = JsonObject().apply { addProperty("detail", text) }

    private fun ok() = json(200, JsonObject().apply { addProperty("ok", true) })

    private fun json(code: Int, body: JsonObject) = MockResponse.Builder().code(code)
        .addHeader("Content-Type", "application/json").body(body.toString()).build()

    private fun upgrade(listener: WebSocketListener) = MockResponse.Builder().webSocketUpgrade(listener).build()
}
