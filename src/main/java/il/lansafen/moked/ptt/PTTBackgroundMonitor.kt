package il.lansafen.moked.ptt

import android.util.Log

import javax.crypto.spec.SecretKeySpec

import org.json.JSONArray
import org.json.JSONObject

/**
 * Background-only auxiliary signaling subscriber.
 *
 * Subscribes to a single room and only decodes its AES-GCM binary audio
 * frames; the decrypted PCM is handed to [onPcm]. No AudioTrack, no RTP —
 * only the signaling channel + the frame decode path.
 */
class PTTBackgroundMonitor(
    private val wsUrl: String,
    private val token: String,
    private val room: String,
    private val key: SecretKeySpec,
    /** Display name sent to the signaling server, prefixed with "[monitor] ". */
    private val displayName: String,
    /** Called with decoded plaintext PCM frames. */
    private val onPcm: (ByteArray) -> Unit,
) {
    private var signal: SignalClient? = null

    fun start() {
        // A second start() while a client exists does nothing; stop() clears the field so start()
        // can connect again.
        if (signal != null) return
        val s = SignalClient(
            wsUrl,
            token,
            room,
            "[monitor] $displayName",
            handler,
        )
        s.connect()
        // Set only after connect() returns, so if connect() throws, signal stays null and start()
        // can be retried.
        signal = s
    }

    fun stop() {
        try { signal?.close() } catch (_: Exception) {}
        signal = null
    }

    /**
     * Property initializers run during construction, so this is set before any start() call reads
     * it.
     */
    private val handler = object : SignalClient.Handler {
        override fun onTransport(direction: String, id: String, ice: JSONObject, candidates: JSONArray, dtls: JSONObject) {}
        override fun onTransportConnected(direction: String) {}
        override fun onJoined(peerId: String, rtpCapabilities: JSONObject, peers: List<SignalClient.RemotePeer>) {
            // No consume needed — we only care about decoded audio.
        }
        override fun onPeerLeft(peerId: String) {}
        override fun onNewProducer(peerId: String, peerName: String, producerId: String) {}
        override fun onConsumed(producerId: String, consumerId: String, kind: String, rtpParameters: JSONObject) {}
        override fun onProduced(producerId: String) {}
        override fun onPttBy(peerId: String, peerName: String) {}
        override fun onPttRelease(peerId: String) {}
        override fun onError(error: String) {
            Log.w(TAG, "monitor error on $room: $error")
        }
        override fun onClosed() { Log.i(TAG, "monitor closed on $room") }
        override fun onAudioFrame(data: ByteArray) {
            // Frame layout: [idLen: 1 byte][id: idLen bytes][iv + ciphertext + tag]
            if (data.isEmpty()) return
            // The mask reads the length byte as 0..255; without it, bytes 0x80 and above would be
            // negative.
            val idLen = data[0].toInt() and 0xff
            // At least one byte must follow the id: with idLen 5 the frame needs 7 or more bytes.
            // Crypto.decrypt then rejects anything under 28 bytes.
            if (data.size <= 1 + idLen) return
            val ctAndTag = data.copyOfRange(1 + idLen, data.size)
            // Frames that fail to decrypt are dropped without a log, so a wrong key shows up only
            // as silence.
            val pcm = Crypto.decrypt(ctAndTag, key) ?: return
            onPcm(pcm)
        }
    }

    companion object {
        private const val TAG = "PTT/BgMonitor"
    }
}
