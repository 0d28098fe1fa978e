/*
 * Runs push-to-talk as a process-wide singleton. attach must come first, because network, tone and
 * channel-list steps return early without the application. Joining a channel or a call goes
 * through open, which drops the previous Link and starts a SignalClient for the new room. Each
 * Link carries the room's key, or none when no join secret is known, and its callbacks touch
 * shared state only while it is still the current link. pttDown starts a capture thread that sends
 * encrypted 20 ms frames until pttUp or a room change; received frames are decrypted and played on
 * one shared AudioTrack.
 */
package il.lansafen.moked.ptt

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.util.Log
import il.lansafen.moked.R
import il.lansafen.moked.MokedApplication
import il.lansafen.moked.util.DisplayMode
import il.lansafen.moked.util.TtsSpeaker
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Push-to-talk: one signalling room at a time (a channel of the tenant, a channel shared by
 * another tenant, or a direct call). Audio is 16-bit mono PCM sent as binary frames
 * `[idLen][own peerId][Crypto.encrypt(pcm, key)]` with key = Crypto.deriveKey(join secret, slug),
 * the layout PTTBackgroundMonitor decodes.
 */
object PTTController {
    private const val TAG = "PTT/Controller"
    /**
     * With 2 bytes per sample, 20 ms at this rate is 16000 × 2 × 0.02 = 640 bytes, the FRAME_BYTES
     * size.
     */
    private const val SAMPLE_RATE = 16000
    /** 20 ms of 16-bit mono audio. */
    private const val FRAME_BYTES = 640

    enum class Channel(val slug: String, val displayName: String) {
        GENERAL("general", "כללי"),
        OPERATIONAL("operational", "מבצעי"),
        EMERGENCY("emergency", "חירום"),
    }

    data class DynamicChannel(
        val slug: String,
        val displayName: String,
        val color: String? = null,
        val isShared: Boolean = false,
        val sharedFromTenantId: String? = null,
        val sharedFromTenantName: String? = null,
    )

    @Volatile private var app: MokedApplication? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The three built-in channels. They serve as the list until the server's list arrives, and as
     * the general-channel room in joinCall.
     */
    private val standard = Channel.values().map { DynamicChannel(it.slug, it.displayName) }
    @Volatile private var channels: List<DynamicChannel> = standard
    /** Join secret per room, from the server's channel list. */
    private val secrets = ConcurrentHashMap<String, String>()
    /**
     * Must be set before channels are joined or secrets stored, because it forms the room name of
     * every own-tenant channel.
     */
    @Volatile private var tenantId = ""
    /**
     * Set by connectDynamic after open, even when open returned early without a session.
     */
    @Volatile private var active: DynamicChannel = standard[0]
    @Volatile private var link: Link? = null
    /**
     * True from pttDown until pttUp or disconnect. The capture loop runs only while it holds.
     */
    @Volatile private var talking = false
    private var track: AudioTrack? = null

    @Volatile var inDirectCall = false
        private set
    @Volatile var directCallPeerName: String? = null
        private set
    @Volatile var onChannelsChanged: ((List<DynamicChannel>) -> Unit)? = null

    internal fun attach(context: Context) {
        app = context.applicationContext as MokedApplication
    }

    internal fun isAttached() = app != null

    fun setTenantId(id: String) {
        tenantId = id
    }

    fun currentChannels(): List<DynamicChannel> = channels

    fun currentDynamic(): DynamicChannel = active

    fun currentChannel(): DynamicChannel = active

    fun connect(channel: Channel) {
        // Prefers the tenant's own listed channel with that slug, so its server name and color are
        // used. Otherwise it falls back to a bare channel built from the enum.
        connectDynamic(channels.firstOrNull { it.slug == channel.slug && !it.isShared }
            ?: DynamicChannel(channel.slug, channel.displayName))
    }

    /** Joins the channel's room; this also ends a direct call. */
    fun connectDynamic(channel: DynamicChannel) {
        inDirectCall = false
        directCallPeerName = null
        val room = roomOf(channel)
        // With no known secret the key is null, so the room is joined but no audio is sent or
        // played.
        open(room, secrets[room]?.let { Crypto.deriveKey(it, channel.slug) }, null)
        active = channel
        app?.let { TtsSpeaker.speak(it, "ערוץ " + channel.displayName) }
    }

    /** Moves [step] channels along the list, wrapping around, and returns the channel joined. */
    fun cycleChannel(step: Int): DynamicChannel {
        val list = channels
        if (list.isEmpty()) return active
        // A match needs both slug and source tenant, since a shared channel may reuse a slug. No
        // match counts as index 0.
        val idx = list.indexOfFirst { it.slug == active.slug && it.sharedFromTenantId == active.sharedFromTenantId }
            .coerceAtLeast(0)
        // floorMod wraps both ways: with 3 channels, index 2 plus 1 gives 0, and index 0 minus 1
        // gives 2.
        val next = list[Math.floorMod(idx + step, list.size)]
        connectDynamic(next)
        return next
    }

    /** Fetches the channel list with its join secrets, then joins the default channel if listed. */
    fun refreshChannelsFromServer(token: String) {
        val c = app ?: return
        scope.launch {
            try {
                val infos = c.api.pttChannels("Bearer $token").channels
                    .sortedBy { it.shared }
                val list = infos.map {
                    DynamicChannel(it.slug, it.name, it.color, it.shared, it.source_tenant_id, it.source_tenant_name)
                }
                // list was mapped from infos in the same order, so zip pairs each secret with its
                // own channel's room.
                infos.zip(list).forEach { (info, ch) -> secrets[roomOf(ch)] = info.join_secret }
                channels = list
                onChannelsChanged?.invoke(list)
                val def = DisplayMode.defaultChannel(c)
                // Joins only when the default slug is among the tenant's own channels. Otherwise
                // the current room stays.
                list.firstOrNull { it.slug == def && !it.isShared }?.let { connectDynamic(it) }
            } catch (t: Throwable) {
                Log.w(TAG, "channel list failed: ${t.message}")
            }
        }
    }

    fun pttDown() {
        // Needs an open link. A second press while talking is ignored, so only one capture thread
        // runs per press.
        val l = link ?: return
        if (talking) return
        talking = true
        tone(R.raw.tone_tx_start)
        l.client.send(JSONObject().put("type", "pttStart"))
        Thread({ capture(l) }, "ptt-capture").start()
    }

    fun pttUp() {
        if (!talking) return
        talking = false
        // pttStop is sent only when a press was active. The capture loop sees talking false and
        // ends after its current read.
        link?.client?.send(JSONObject().put("type", "pttStop"))
        tone(R.raw.tone_tx_end)
    }

    /** Leaves the room (logout). */
    fun disconnect() {
        talking = false
        // Clearing link also ends a capture loop bound to the old link, and makes the old Link
        // ignore its callbacks.
        link?.client?.close()
        link = null
        inDirectCall = false
        directCallPeerName = null
    }

    private fun roomOf(ch: DynamicChannel) =
        (if (ch.isShared) ch.sharedFromTenantId else tenantId) + ":" + ch.slug

    private fun open(room: String, key: SecretKeySpec?, callerName: String?) {
        val c = app ?: return
        // The old room is left even when no session exists and nothing new opens.
        disconnect()
        val store = c.tokenStore
        val token = store.token ?: return
        // replaceFirst changes only the scheme, http to ws and https to wss, and /ws/ptt follows
        // the trimmed base.
        val url = store.serverUrl.trimEnd('/').replaceFirst("http", "ws") + "/ws/ptt"
        val l = Link(key, callerName)
        l.client = SignalClient(url, token, room, store.displayName ?: store.username ?: "", l)
        link = l
        l.client.connect()
    }

    /** A call room's key derives from the tenant's general channel secret and the call room. */
    private fun joinCall(room: String, callerName: String) {
        // Falls back to the active room's secret when the general channel's is unknown. With
        // neither secret, the call has no key.
        val secret = secrets[roomOf(standard[0])] ?: secrets[roomOf(active)]
        open(room, secret?.let { Crypto.deriveKey(it, room) }, callerName)
        inDirectCall = true
        directCallPeerName = callerName
    }

    private fun capture(l: Link) {
        val minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val rec = try {
            // The recorder buffer is at least 4 frames: 2560 bytes, or 80 ms.
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuf, FRAME_BYTES * 4))
        } catch (e: Exception) {
            Log.w(TAG, "no microphone: ${e.message}"); return
        }
        try {
            if (rec.state != AudioRecord.STATE_INITIALIZED) return
            rec.startRecording()
            val buf = ByteArray(FRAME_BYTES)
            while (talking && link === l) {
                val n = rec.read(buf, 0, buf.size)
                // A negative read is an error code and ends capture. A read of zero bytes waits 5
                // ms and tries again.
                if (n < 0) break
                if (n == 0) { Thread.sleep(5); continue }
                // Copies only the bytes read, because buf is reused for the next read.
                l.sendAudio(buf.copyOf(n))
            }
            rec.stop()
        } finally {
            rec.release()
        }
    }

    @Synchronized
    private fun play(pcm: ByteArray) {
        // The track is built on first playback and kept for later frames. Its buffer holds 8
        // frames, or 160 ms.
        val t = track ?: AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            .setAudioFormat(AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
            .setBufferSizeInBytes(FRAME_BYTES * 8)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build().also { it.play(); track = it }
        t.write(pcm, 0, pcm.size)
    }

    private fun tone(res: Int) {
        val c = app ?: return
        // No tone plays in silent mode. Each MediaPlayer frees itself when done, and create gives
        // null on failure.
        if (DisplayMode.isSilent(c)) return
        try {
            MediaPlayer.create(c, res)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        } catch (t: Throwable) {
            Log.w(TAG, "tone failed: ${t.message}")
        }
    }

    /** One signalling connection; callbacks from a replaced connection are ignored. */
    private class Link(val key: SecretKeySpec?, val callerName: String?) : SignalClient.Handler {
        lateinit var client: SignalClient
        @Volatile var peerId: String? = null
        val peerNames = ConcurrentHashMap<String, String>()

        fun sendAudio(pcm: ByteArray) {
            // Nothing is sent before onJoined has given this peer an id, without a key, or when
            // encryption fails.
            val k = key ?: return
            val id = peerId?.toByteArray(Charsets.UTF_8) ?: return
            val ct = Crypto.encrypt(pcm, k) ?: return
            // Example: peer id "p7" gives the frame 2, 'p', '7', then the ciphertext.
            client.sendBinary(byteArrayOf(id.size.toByte()) + id + ct)
        }

        override fun onJoined(peerId: String, rtpCapabilities: JSONObject, peers: List<SignalClient.RemotePeer>) {
            this.peerId = peerId
            peers.forEach { peerNames[it.peerId] = it.name }
        }
        override fun onNewProducer(peerId: String, peerName: String, producerId: String) {
            peerNames[peerId] = peerName
        }
        override fun onPeerLeft(peerId: String) {
            val name = peerNames.remove(peerId)
            // In a direct call, when the peer named as the caller leaves, the device rejoins the
            // channel it was on.
            if (link === this && callerName != null && name == callerName) connectDynamic(active)
        }
        override fun onPttBy(peerId: String, peerName: String) {
            if (link === this) tone(R.raw.tone_rx_start)
        }
        override fun onPttRelease(peerId: String) {}
        override fun onAudioFrame(data: ByteArray) {
            if (link !== this || data.isEmpty()) return
            // The mask reads the length byte as 0 to 255. A frame must hold at least one byte
            // after the id, so for idLen 2 it needs 4 bytes.
            val idLen = data[0].toInt() and 0xff
            if (data.size <= 1 + idLen) return
            // Frames carrying this peer's own id are dropped, so the device does not play itself
            // back.
            if (String(data, 1, idLen, Charsets.UTF_8) == peerId) return
            val k = key ?: return
            val pcm = Crypto.decrypt(data.copyOfRange(1 + idLen, data.size), k) ?: return
            play(pcm)
        }
        override fun onCallInvite(room: String, memberIds: List<String>, callerId: String, callerName: String) {
            // Any invite on the current link joins the call at once and leaves the current
            // channel's room.
            if (link === this) joinCall(room, callerName)
        }
        override fun onError(error: String) { Log.w(TAG, "signalling: $error") }
        override fun onClosed() {}
        override fun onTransport(direction: String, id: String, ice: JSONObject, candidates: JSONArray, dtls: JSONObject) {}
        override fun onProduced(producerId: String) {}
        override fun onConsumed(producerId: String, consumerId: String, kind: String, rtpParameters: JSONObject) {}
        override fun onTransportConnected(direction: String) {}
    }
}
