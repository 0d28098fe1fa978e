/*
 * Exercises the PTT controller from AppState against the seeded server's signalling socket. It
 * covers channel lists and cycling, recorded audio reaching a monitor, playback of peers' frames,
 * tones, direct calls and the emergency banner. Other parties join rooms through the app's own
 * SignalClient or through PTTBackgroundMonitor, and each is added to opened so tearDown can close
 * it. Audio is faked with Robolectric shadows: a recording source returns a known pattern, and a
 * listener captures what is written for playback. Rooms are named tenant:slug, and frame keys come
 * from Crypto.deriveKey with the channel secret and slug.
 */
package il.lansafen.moked.ptt

import android.app.NotificationManager
import il.lansafen.moked.app
import il.lansafen.moked.data.AppState
import il.lansafen.moked.loginAs
import il.lansafen.moked.screens.EmergencyBanner
import il.lansafen.moked.seededServer
import il.lansafen.moked.token
import il.lansafen.moked.util.DisplayMode
import il.lansafen.moked.waitFor
import java.io.ByteArrayOutputStream
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PttTest {
    private val server = seededServer()
    private val app = app()
    /**
     * Turns http into ws, or https into wss, on the server's base URL for the PTT socket path.
     */
    private val wsUrl = server.url.replaceFirst("http", "ws") + "/ws/ptt"
    private val opened = mutableListOf<() -> Unit>()
    private val ptt = AppState.ptt(app)

    /** Another party in a room, through the app's own SignalClient. */
    private inner class Peer(room: String, name: String, tenant: String = "t1", user: String = "boss", pw: String = "pw2") :
        SignalClient.Handler {
        // Maps each peer name to its peer id for everyone seen in the join reply or as a new
        // producer. The map is synchronized and peerId is volatile so that waitFor can poll them
        // while callbacks write.
        val peers: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())
        @Volatile var peerId: String? = null
        val client = SignalClient(wsUrl, token(server, tenant, user, pw), room, name, this).also {
            it.connect(); opened += { it.close() }
        }
        override fun onJoined(peerId: String, rtpCapabilities: JSONObject, peers: List<SignalClient.RemotePeer>) {
            peers.forEach { this.peers[it.name] = it.peerId }; this.peerId = peerId
        }
        override fun onNewProducer(peerId: String, peerName: String, producerId: String) { peers[peerName] = peerId }
        override fun onTransport(direction: String, id: String, ice: JSONObject, candidates: JSONArray, dtls: JSONObject) {}
        override fun onProduced(producerId: String) {}
        override fun onConsumed(producerId: String, consumerId: String, kind: String, rtpParameters: JSONObject) {}
        override fun onPttBy(peerId: String, peerName: String) {}
        override fun onPttRelease(peerId: String) {}
        override fun onTransportConnected(direction: String) {}
        override fun onPeerLeft(peerId: String) {}
        override fun onError(error: String) {}
        override fun onClosed() {}
        // Builds a binary frame: one byte of id length, the peer id bytes, then the PCM sealed
        // with the key for the given secret and slug. An id longer than 255 bytes would wrap the
        // length byte.
        fun frame(pcm: ByteArray, secret: String, slug: String): ByteArray {
            val id = peerId!!.toByteArray()
            return byteArrayOf(id.size.toByte()) + id + Crypto.encrypt(pcm, Crypto.deriveKey(secret, slug))!!
        }
    }

    /**
     * Deterministic bytes that cycle through 0..250, so received audio can be compared exactly.
     */
    private fun pattern(n: Int) = ByteArray(n) { (it % 251).toByte() }

    @Before fun setUp() {
        app.loginAs(server)
        ptt.setTenantId("t1")
        ptt.connect(PTTController.Channel.GENERAL)
        ptt.refreshChannelsFromServer(app.tokenStore.token!!)
        // After the refresh from the server, the list holds four channels. The current dynamic
        // channel is expected to be operational, even though GENERAL was connected just before.
        waitFor("channel list") { ptt.currentChannels().size == 4 && ptt.currentDynamic().slug == "operational" }
    }

    @After fun tearDown() {
        ptt.pttUp()
        ptt.disconnect()
        opened.forEach { it() }
        ShadowAudioRecord.clearSource()
        server.close()
    }

    @Test fun channelListPutsOwnBeforeSharedAndCyclingWraps() {
        assertEquals(listOf("operational" to false, "general" to false, "emergency" to false, "general" to true),
            ptt.currentChannels().map { it.slug to it.isShared })
        val shared = ptt.currentChannels().last()
        assertEquals("t2", shared.sharedFromTenantId)
        assertEquals("מוקד דרום", shared.sharedFromTenantName)
        assertEquals("#F2A627", ptt.currentDynamic().color)
        // Cycling counts from the current index and wraps. From 0, -1 gives 3, the shared channel;
        // from 3, 1 gives 0; and from 0, 5 gives 5 % 4 = 1, which is general.
        assertEquals(shared, ptt.cycleChannel(-1))
        assertEquals("operational", ptt.cycleChannel(1).slug)
        assertEquals("general", ptt.cycleChannel(5).slug)
        ptt.connect(PTTController.Channel.EMERGENCY)
        // Connecting the fixed EMERGENCY channel selects the third entry, the tenant's own
        // emergency channel.
        assertEquals(ptt.currentChannels()[2], ptt.currentDynamic())
    }

    @Test fun talkReachesAMonitorInTheSameRoomAndNoOtherTenant() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Each read waits 20 ms and fills the buffer with the pattern from its start, so every
            // recorded 640-byte frame is identical.
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                System.arraycopy(pattern(sizeInBytes), 0, audioData, offsetInBytes, sizeInBytes)
                return sizeInBytes
            }
        })
        val heard = ByteArrayOutputStream()
        val other = ByteArrayOutputStream()
        val t1Token = token(server, "t1", "boss", "pw2")
        PTTBackgroundMonitor(wsUrl, t1Token, "t1:operational", Crypto.deriveKey("s-op", "operational"), "mon") {
            synchronized(heard) { heard.write(it) }
        }.also { it.start(); opened += it::stop }
        // A second monitor in the other tenant's room, using the very same key, must hear nothing,
        // so the room alone keeps the tenants apart.
        PTTBackgroundMonitor(wsUrl, token(server, "t2", "omer", "pw3"), "t2:operational",
            Crypto.deriveKey("s-op", "operational"), "mon2") { synchronized(other) { other.write(it) } }
            .also { it.start(); opened += it::stop }
        ptt.connectDynamic(ptt.currentChannels()[0])

        ptt.pttDown()
        waitFor("audio at the monitor") { synchronized(heard) { heard.size() } >= 640 * 3 }
        ptt.pttUp()
        Thread.sleep(200)
        val got = synchronized(heard) { heard.toByteArray() }
        // Audio must arrive as whole 640-byte frames, each equal to one freshly read pattern. The
        // 200 ms pause lets trailing frames land first.
        assertEquals(0, got.size % 640)
        for (i in got.indices step 640) assertArrayEquals(pattern(640), got.copyOfRange(i, i + 640))
        assertEquals(0, other.size())
    }

    @Test fun framesFromAnotherPeerArePlayedAndWrongKeyFramesDropped() {
        val played = Collections.synchronizedList(mutableListOf<ByteArray>())
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> played += data.copyOf() }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            val peer = Peer("t1:operational", "Centre")
            waitFor("both in the room") { peer.peerId != null && "Dana" in peer.peers }
            // The first frame is sealed with another channel's secret and must be dropped. Only
            // the second frame, 640 bytes long, is played, and the 100 ms wait catches any extra
            // write.
            peer.client.sendBinary(peer.frame(pattern(320), "s-gen", "operational"))
            peer.client.sendBinary(peer.frame(pattern(640), "s-op", "operational"))
            waitFor("playback") { played.isNotEmpty() }
            Thread.sleep(100)
            assertEquals(1, played.size)
            assertArrayEquals(pattern(640), played[0])
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
    }

    @Test fun silentModePlaysNoTones() {
        var created = 0
        ShadowMediaPlayer.setCreateListener { _, _ -> created++ }
        DisplayMode.setSilent(app, true)
        ptt.pttDown(); ptt.pttUp()
        // In silent mode no MediaPlayer is created. Otherwise the press and the release each
        // create one, 2 in all.
        assertEquals(0, created)
        DisplayMode.setSilent(app, false)
        ptt.pttDown(); ptt.pttUp()
        assertEquals(2, created)
    }

    @Test fun callInviteJoinsTheCallUntilTheCallerLeaves() {
        val caller = Peer("t1:operational", "Centre")
        waitFor("callee in the room") { "Dana" in caller.peers }
        // The invite names the call room and lists the callee's peer id, taken from the names the
        // caller collected.
        caller.client.send(JSONObject().put("type", "callInvite").put("room", "t1:call-7")
            .put("memberIds", JSONArray().put(caller.peers["Dana"])))
        waitFor("in the call") { ptt.inDirectCall }
        assertEquals("Centre", ptt.directCallPeerName)
        val inCall = Peer("t1:call-7", "Centre")
        waitFor("both in the call room") { "Dana" in inCall.peers }
        // When the only other member leaves the call room, the controller must return to the
        // channel it was on.
        inCall.client.close()
        waitFor("back on the channel") { !ptt.inDirectCall }
        assertEquals("operational", ptt.currentDynamic().slug)
    }

    @Test fun emergencyTalkShowsABannerUntilReleased() {
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A talk start that is not flagged as emergency posts no notification.
        EmergencyBanner.handlePttBy(JSONObject().put("peerId", "x").put("peerName", "X").put("emergency", false))
        assertTrue(nm.allNotifications.isEmpty())
        ptt.connect(PTTController.Channel.EMERGENCY)
        val peer = Peer("t1:emergency", "Centre")
        waitFor("both in the room") { "Dana" in peer.peers }
        // A peer talking on the emergency channel shows a notification with the speaker's name.
        // Its stop removes the notification without entering a direct call.
        peer.client.send(JSONObject().put("type", "pttStart"))
        waitFor("banner") { nm.allNotifications.size == 1 }
        assertEquals("Centre", shadowOf(nm.allNotifications[0]).contentText)
        peer.client.send(JSONObject().put("type", "pttStop"))
        waitFor("banner gone") { nm.allNotifications.isEmpty() }
        assertFalse(ptt.inDirectCall)
    }
}
