/*
 * Opens a WebSocket to a signaling server, turns each incoming JSON text message into a typed call
 * on a caller-supplied Handler, and passes binary frames through as audio. connect() must run
 * before send() or sendBinary() have any effect. Until then, and again after close(), both
 * silently do nothing because the shared ws field is null. Push-to-talk press and release messages
 * also go to EmergencyBanner before the Handler sees them. All incoming callbacks arrive on
 * OkHttp's background thread, not the main thread.
 */
package il.lansafen.moked.ptt

import android.util.Log
import il.lansafen.moked.screens.EmergencyBanner
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject

/**
 * Signaling WebSocket client. JSON text messages are dispatched to [Handler] by their
 * "type" field; binary messages are forwarded as audio frames.
 */
class SignalClient(
    private val wsUrl: String,
    private val token: String,
    private val room: String,
    private val displayName: String,
    private val handler: Handler,
) {
    /**
     * Callbacks for each server message type. onAudioFrame and onCallInvite have empty default
     * bodies, so implementers may leave them out. Every other method must be implemented.
     */
    interface Handler {
        fun onJoined(peerId: String, rtpCapabilities: JSONObject, peers: List<RemotePeer>)
        fun onTransport(direction: String, id: String, ice: JSONObject, candidates: JSONArray, dtls: JSONObject)
        fun onProduced(producerId: String)
        fun onConsumed(producerId: String, consumerId: String, kind: String, rtpParameters: JSONObject)
        fun onNewProducer(peerId: String, peerName: String, producerId: String)
        fun onPttBy(peerId: String, peerName: String)
        /** A peer released push-to-talk. */
        fun onPttRelease(peerId: String)
        /** Raw bytes received as a binary WebSocket frame. */
        fun onAudioFrame(data: ByteArray) {}
        /** Invitation to join a call room. */
        fun onCallInvite(room: String, memberIds: List<String>, callerId: String, callerName: String) {}
        fun onTransportConnected(direction: String)
        fun onPeerLeft(peerId: String)
        fun onError(error: String)
        fun onClosed()
    }

    /**
     * producerId is null when the server sent JSON null for it or left it out.
     */
    data class RemotePeer(val peerId: String, val name: String, val producerId: String?)

    /**
     * Written by connect() and close() and read by the send methods from other threads, so it is
     * marked volatile.
     */
    @Volatile private var ws: WebSocket? = null
    /**
     * Pings every 5 seconds keep the link alive. A read timeout of 0 disables the timeout, so a
     * quiet socket is not dropped.
     */
    private val http = OkHttpClient.Builder()
        .pingInterval(5, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    fun connect() {
        // Token, room and display name are passed as URL query params.
        val urlWithQs = buildString {
            append(wsUrl)
            // Appends with '&' if the base URL already has a query. For example, "base?x=1"
            // becomes "base?x=1&token=…", while "base" becomes "base?token=…".
            append(if (wsUrl.contains('?')) '&' else '?')
            append("token=").append(URLEncoder.encode(token, "UTF-8"))
            append("&room=").append(URLEncoder.encode(room, "UTF-8"))
            append("&name=").append(URLEncoder.encode(displayName, "UTF-8"))
        }
        // Logs only the base URL, so the encoded token does not reach the log.
        Log.i(TAG, "connecting → $wsUrl")
        val req = Request.Builder().url(urlWithQs).build()
        // Returns immediately. Success or failure is reported later through the listener.
        ws = http.newWebSocket(req, listener)
    }

    fun close() {
        // 1000 is the normal-closure code. The server's reply ends in the listener's onClosed.
        ws?.close(1000, "client closing")
        ws = null
    }

    // ------- out -------
    fun send(msg: JSONObject) {
        Log.d(TAG, "→ $msg")
        // Serialized JSON goes out as a text frame and is dropped when not connected.
        ws?.send(msg.toString())
    }

    /** Sends raw bytes as a binary WebSocket frame. */
    fun sendBinary(data: ByteArray) {
        // The spread copies the array into an immutable ByteString.
        ws?.send(ByteString.of(*data))
    }

    // ------- in -------
    private fun dispatch(o: JSONObject) {
        // A missing "type" yields "" and falls to the ignore branch. peerJoined is reported
        // through onNewProducer with an empty producerId. Any getString or getJSONObject on a
        // missing field throws, and the listener catches it, so that message is dropped.
        when (o.optString("type")) {
            "joined" -> {
                val peers = mutableListOf<RemotePeer>()
                val arr = o.optJSONArray("peers") ?: JSONArray()
                for (i in 0 until arr.length()) {
                    val p = arr.getJSONObject(i)
                    // A missing peerName falls back to the peerId. An exception on any peer aborts
                    // the whole message, so onJoined is not called.
                    peers.add(RemotePeer(
                        peerId = p.getString("peerId"),
                        name = p.optString("peerName", p.getString("peerId")),
                        producerId = if (p.isNull("producerId")) null else p.getString("producerId"),
                    ))
                }
                handler.onJoined(o.getString("peerId"), o.getJSONObject("rtpCapabilities"), peers)
            }
            "transport" -> handler.onTransport(
                direction = o.getString("direction"),
                id = o.getString("id"),
                ice = o.getJSONObject("iceParameters"),
                candidates = o.getJSONArray("iceCandidates"),
                dtls = o.getJSONObject("dtlsParameters"),
            )
            "produced" -> handler.onProduced(o.getString("id"))
            "consumed" -> handler.onConsumed(
                producerId = o.getString("producerId"),
                consumerId = o.getString("id"),
                kind = o.getString("kind"),
                rtpParameters = o.getJSONObject("rtpParameters"),
            )
            "newProducer" -> handler.onNewProducer(
                peerId = o.getString("peerId"),
                peerName = o.getString("peerName"),
                producerId = o.getString("producerId"),
            )
            "pttBy" -> {
                // If the banner throws, handler.onPttBy is skipped for this message.
                EmergencyBanner.handlePttBy(o)
                handler.onPttBy(o.getString("peerId"), o.optString("peerName"))
            }
            "pttRelease" -> {
                EmergencyBanner.handlePttRelease(o)
                handler.onPttRelease(o.getString("peerId"))
            }
            "callInvite" -> {
                val arr = o.optJSONArray("memberIds") ?: JSONArray()
                val members = mutableListOf<String>()
                for (i in 0 until arr.length()) members.add(arr.optString(i))
                // Fields use optString, so an incomplete invite is still delivered with empty
                // strings in place of missing values.
                handler.onCallInvite(
                    room = o.optString("room"),
                    memberIds = members,
                    callerId = o.optString("callerId"),
                    callerName = o.optString("callerName"),
                )
            }
            "peerLeft" -> handler.onPeerLeft(o.getString("peerId"))
            "peerJoined" -> handler.onNewProducer(o.getString("peerId"), o.getString("peerName"), "")
            "transportConnected" -> handler.onTransportConnected(o.getString("direction"))
            "error" -> handler.onError(o.optString("error", "unknown"))
            else -> { /* ignore unknown */ }
        }
    }

    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            Log.d(TAG, "← $text")
            // Parse and dispatch errors are logged and swallowed. The socket stays open and later
            // messages are still handled.
            try { dispatch(JSONObject(text)) } catch (e: Exception) { Log.e(TAG, "bad message: $text", e) }
        }
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            // Every binary frame is forwarded unparsed as a fresh byte array.
            handler.onAudioFrame(bytes.toByteArray())
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // OkHttp does not call onClosed after a failure, so the Handler gets onError here but
            // no onClosed.
            Log.e(TAG, "ws failure", t); handler.onError(t.message ?: "ws failure")
        }
        // Echoing the server's close completes the close handshake, so onClosed fires.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, reason)
        }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // Runs once both sides have exchanged close frames.
            Log.i(TAG, "ws closed: $code $reason"); handler.onClosed()
        }
    }

    companion object { private const val TAG = "PTT/Signal" }
}
