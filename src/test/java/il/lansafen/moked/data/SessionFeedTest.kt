/*
 * Drives MokedSocket, AppState and the heartbeat against a seeded mock server to check the live
 * event feed end to end. Each test logs in, starts the socket or an action, then polls with
 * waitFor until the expected state shows up, because the feed and the server calls finish off the
 * test thread. Events are created with the dispatch helper and read back from the server's store
 * to confirm what the app sent.
 */
package il.lansafen.moked.data

import il.lansafen.moked.app
import il.lansafen.moked.dispatch
import il.lansafen.moked.loginAs
import il.lansafen.moked.seededServer
import il.lansafen.moked.shutDown
import il.lansafen.moked.waitFor
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionFeedTest {
    private val server = seededServer()
    private val app = app()

    @After fun tearDown() {
        app.shutDown(server)
    }

    /**
     * The first call exists before start, so it must arrive in the initial snapshot with the
     * tenant profile. The second can only arrive as a push over the open socket.
     */
    @Test fun feedGetsTheSnapshotThenPushedEventsAndStopsOnABadToken() {
        app.loginAs(server)
        val first = dispatch(server, """{"kind":"call","message":"נפילה","target_devices":["dev-1"]}""")
        app.socket.start()
        waitFor("snapshot") { first in app.socket.events.value && app.socket.tenantProfile.value.sos_hold_seconds == 3.0 }
        assertEquals(MokedSocket.State.OPEN, app.socket.state.value)
        val second = dispatch(server, """{"kind":"info","message":"עדכון"}""")
        waitFor("pushed event") { second in app.socket.events.value }
        app.socket.stop()

        // A fresh socket picks up the replaced token, and a session the server rejects must end in
        // AUTH_REQUIRED.
        app.tokenStore.token = "not-a-session"
        val refused = MokedSocket(app.tokenStore)
        refused.start()
        waitFor("auth required") { refused.state.value == MokedSocket.State.AUTH_REQUIRED }
    }

    @Test fun stopWhileConnectingLeavesTheFeedIdle() {
        app.loginAs(server)
        val slow = MockWebServer()
        // Delays each upgrade by 500 ms so that stop lands while the handshake is still pending.
        // The listener echoes the close frame back.
        slow.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                Thread.sleep(500)
                return MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = webSocket.close(code, reason).let {}
                }).build()
            }
        }
        slow.start()
        app.tokenStore.serverUrl = slow.url("/api").toString()
        app.socket.start()
        waitFor("connecting") { slow.requestCount > 0 || app.socket.state.value == MokedSocket.State.CONNECTING }
        Thread.sleep(100)
        app.socket.stop()
        // Waits past the delayed upgrade, because a handshake that completes after stop must not
        // move the state away from IDLE.
        Thread.sleep(1000)
        assertEquals(MokedSocket.State.IDLE, app.socket.state.value)
        slow.close()
    }

    @Test fun dispatchedCallBecomesTheCurrentEventAndMovesOnTheServer() {
        app.loginAs(server)
        app.socket.start()
        waitFor("snapshot") { app.socket.tenantProfile.value.sos_hold_seconds == 3.0 }
        // The first call targets another device, so only the second, which targets this device,
        // should become the current event. Both still count as open.
        dispatch(server, """{"kind":"call","message":"לאחר","target_devices":["dev-7"]}""")
        val id = dispatch(server, """{"kind":"call","message":"שריפה","addr":"הרצל 1","target_devices":["dev-1"]}""")
        waitFor("current event") { AppState.currentEventId.value == id }
        assertEquals("taken", AppState.progress.value)
        assertEquals("שריפה", AppState.latestEvent.value?.message)
        assertFalse(AppState.isCurrentEventSos())
        waitFor("open events") { AppState.openEvents.value.orEmpty().size == 2 }

        // Finishing is refused until the device has marked arrival, and the callback reports
        // false.
        var result: Boolean? = null
        AppState.finishEvent { result = it }
        waitFor("refused finish") { result != null }
        assertFalse("finish before arrived is refused", result!!)

        result = null
        AppState.markArrived { result = it }
        waitFor("arrived") { result == true && AppState.progress.value == "arrived" }
        assertTrue(JSONObject(server.event("t1", id)!!).getJSONObject("responders").has("dev-1"))

        result = null
        // A successful finish clears the current event and the progress and records the user's
        // name in finished_by on the server. The pushed update then shows the event as completed.
        AppState.finishEvent { result = it }
        waitFor("finished") { result == true && AppState.currentEventId.value == null }
        assertNull(AppState.progress.value)
        assertEquals("Dana", JSONObject(server.event("t1", id)!!).getJSONObject("finished_by").getString("dev-1"))
        waitFor("feed update") { app.socket.events.value[id]?.status == "completed" }

        // A call with no target_devices is also taken as current, and abandoning it removes this
        // device from the server's responders.
        val open = dispatch(server, """{"kind":"call","message":"לכולם"}""")
        waitFor("untargeted call") { AppState.currentEventId.value == open }
        AppState.markArrived { result = it }
        waitFor("arrived again") { AppState.progress.value == "arrived" }
        result = null
        AppState.abandonEvent { result = it }
        waitFor("abandoned") { result == true && AppState.currentEventId.value == null }
        assertFalse(JSONObject(server.event("t1", open)!!).getJSONObject("responders").has("dev-1"))
    }

    /**
     * The first SOS must store exactly one event of kind sos whose message contains the logged-in
     * user's name.
     */
    @Test fun sosCreatesAnEventOnTheServerAndReportsARefusal() {
        app.loginAs(server)
        var answer: Pair<Boolean, String?>? = null
        AppState.emergencySos { ok, err -> answer = ok to err }
        waitFor("sos answer") { answer != null }
        assertEquals(true to null, answer)
        val sos = server.events("t1").map { JSONObject(it) }.single()
        assertEquals("sos", sos.getString("kind"))
        assertTrue(sos.getString("message").contains("Dana"))

        // With a token the server refuses, the callback gets false and an error that mentions 401,
        // and no second event is stored.
        app.tokenStore.token = "expired"
        answer = null
        AppState.emergencySos { ok, err -> answer = ok to err }
        waitFor("refusal") { answer != null }
        assertFalse(answer!!.first)
        assertTrue(answer!!.second!!.contains("401"))
        assertEquals(1, server.events("t1").size)
    }

    @Test fun heartbeatReachesTheServerAndShowsInTheFeed() {
        app.loginAs(server)
        app.socket.start()
        waitFor("snapshot") { app.socket.tenantProfile.value.sos_hold_seconds == 3.0 }
        // The heartbeat is started twice on purpose. The device must still show up in the feed
        // with its name and a positive last_seen.
        app.heartbeat.start()
        app.heartbeat.start()
        waitFor("device in feed") { app.socket.devices.value["dev-1"]?.name == "Dana" }
        assertTrue(app.socket.devices.value["dev-1"]!!.last_seen!! > 0)
    }
}
