/*
 * Shared helpers for the Robolectric tests. They provide a StandInServer seeded with two tenants
 * and a login that stores a session without the UI. They also provide plain HTTP calls to the
 * server and looper pumping, so work posted to the main thread runs. Tests call loginAs before
 * building activities and shutDown afterwards, which stops the app's background links before the
 * server closes.
 */
package il.lansafen.moked

import android.os.Looper
import il.lansafen.moked.data.AppState
import il.lansafen.moked.data.ResponderLoginRequest
import il.lansafen.moked.ptt.PttKeyManager
import il.lansafen.moked.stub.StandInServer
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The stand-in seeded for the tests: tenant t1 (a responder, a dispatcher), tenant t2 sharing a channel. */
fun seededServer(): StandInServer = StandInServer().start().apply {
    addTenant("t1", "מוקד צפון", sosHoldSeconds = 3.0, settingsPin = "2580")
    addTenant("t2", "מוקד דרום")
    addAccount("t1", "dana", "pw1", "dev-1", "Dana")
    addAccount("t1", "boss", "pw2", "dev-9", "Centre", canDispatch = true)
    addAccount("t2", "omer", "pw3", "dev-2", "Omer")
    addChannel("t1", "operational", "מבצעי", "s-op", "#F2A627")
    addChannel("t1", "general", "כללי", "s-gen")
    addChannel("t1", "emergency", "חירום", "s-em")
    // t2's general channel is shared with t1, so t1 sees four channels.
    addChannel("t2", "general", "כללי דרום", "s2-gen", sharedWith = setOf("t1"))
}

fun app() = RuntimeEnvironment.getApplication() as MokedApplication

/** Points the app at the stand-in and stores a session, as LoginActivity does. */
fun MokedApplication.loginAs(server: StandInServer, tenant: String = "t1", user: String = "dana", password: String = "pw1") {
    tokenStore.serverUrl = server.url
    // Uses the app's own api client, so the stored session holds the token, tenant and device id
    // the server issued.
    val resp = runBlocking { api.responderLogin(ResponderLoginRequest(tenant, user, password)) }
    tokenStore.token = resp.token
    tokenStore.username = user
    tokenStore.tenantId = resp.tenant_id
    tokenStore.deviceId = resp.device_id
    tokenStore.displayName = resp.name
}

private val http = OkHttpClient()

fun post(url: String, body: String, token: String? = null): JSONObject {
    val req = Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType()))
    token?.let { req.header("Authorization", "Bearer $it") }
    // The body is parsed inside use, so the response is closed whether parsing succeeds or throws.
    http.newCall(req.build()).execute().use { return JSONObject(it.body.string()) }
}

/** Dispatches an event as the centre does and returns its id. */
fun dispatch(server: StandInServer, body: String): String {
    // Dispatching needs a token from the account created with canDispatch.
    return post(server.url + "/events/dispatch", body, token(server, "t1", "boss", "pw2")).getString("event_id")
}

fun waitFor(what: String, timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // The main looper is paused under Robolectric, so each pass runs its queued tasks before
        // checking cond. Without this, results posted by background work would never arrive.
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

fun token(server: StandInServer, tenant: String, user: String, password: String): String =
    post(server.url + "/auth/responder/login",
        """{"tenant_id":"$tenant","username":"$user","password":"$password"}""").getString("token")

/** Runs what the feed and AppState posted to the main looper. */
fun settle() {
    // 50 ms gives background threads time to post before the looper runs.
    Thread.sleep(50)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Stops what a test started on the app (feed, heartbeat, PTT link, key hooks), then the stand-in. */
fun MokedApplication.shutDown(server: StandInServer) {
    // The producers are stopped, and their last posts run, before the server closes.
    socket.stop()
    heartbeat.stop()
    AppState.pttOrNull()?.disconnect()
    PttKeyManager.shutdown()
    settle()
    server.close()
}
