/*
 * Runs PttService under Robolectric after logging in and connecting the PTT controller. It checks
 * the service's foreground duties, its key broadcasts, the SOS hold timing and channel cycling.
 * Broadcasts go to the application, and the main looper is idled so receivers run before the
 * assertions. One test rebuilds the service controller so that tearDown always has a service to
 * destroy.
 */
package il.lansafen.moked.ptt

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import il.lansafen.moked.KeepAliveWatchdog
import il.lansafen.moked.app
import il.lansafen.moked.data.AppState
import il.lansafen.moked.loginAs
import il.lansafen.moked.screens.Ec800ButtonBridge
import il.lansafen.moked.seededServer
import il.lansafen.moked.settle
import il.lansafen.moked.shutDown
import il.lansafen.moked.waitFor
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PttServiceTest {
    private val server = seededServer()
    private val app = app()
    private lateinit var service: ServiceController<PttService>

    @Before fun setUp() {
        app.loginAs(server)
        AppState.ptt(app).connect(PTTController.Channel.OPERATIONAL)
        service = Robolectric.buildService(PttService::class.java).create().startCommand(0, 1)
        // The seeded tenant profile sets a 3-second SOS hold, and the SOS timing test relies on
        // that value.
        waitFor("tenant profile from the feed") { app.socket.tenantProfile.value.sos_hold_seconds == 3.0 }
    }

    @After fun tearDown() {
        service.destroy()
        app.shutDown(server)
    }

    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun runsInTheForegroundAndStartsTheFeedsAndTheWatchdog() {
        val notif = shadowOf(service.get()).lastForegroundNotification
        assertEquals("משדר מיקום ומצב · ערוץ מבצעי", notif.extras.getString("android.text"))
        waitFor("heartbeat in the feed") { "dev-1" in app.socket.devices.value }
        assertEquals("general", AppState.ptt(app).currentDynamic().slug)
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())

        // The lock field is read by reflection. It must be held while the service runs and set to
        // null after destroy.
        val wifi = WifiHold::class.java.getDeclaredField("lock").apply { isAccessible = true }
        assertTrue((wifi.get(null) as WifiManager.WifiLock).isHeld)
        service.destroy()
        assertTrue("the Wi-Fi lock goes with the service", wifi.get(null) == null)
        service = Robolectric.buildService(PttService::class.java).create()

        // With the service stopped, a watchdog broadcast must start PttService again.
        PttService.stop(app)
        KeepAliveWatchdog().onReceive(app, Intent())
        assertEquals(PttService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test fun vendorAndInternalPttBroadcastsKeyTheRadio() {
        // The bridge registers once per process; this test's application must register it again.
        Ec800ButtonBridge::class.java.getDeclaredField("registered").apply { isAccessible = true }.setBoolean(null, false)
        // Running onCreate again registers the receivers on this test's application. The app's own
        // actions and the vendor actions must both press and release the key.
        app.onCreate()
        broadcast("com.shli.ptt.down")
        assertTrue(PttKeyManager.isPressed.value)
        broadcast("com.shli.ptt.up")
        assertFalse(PttKeyManager.isPressed.value)
        broadcast("com.sonim.intent.action.PTT_KEY_DOWN")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the bridge registered at start forwards vendor keys", PttKeyManager.isPressed.value)
        broadcast("com.sonim.intent.action.PTT_KEY_UP")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(PttKeyManager.isPressed.value)
    }

    @Test fun sosFiresOnlyAfterTheTenantsHoldTime() {
        // A 2.5 s hold is under the 3 s tenant hold, so no event may reach the server. 3.1 s
        // passes it, so exactly one sos event and a confirmation toast must follow.
        broadcast("android.intent.action.SOS.down")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        broadcast("android.intent.action.SOS.up")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        settle()
        assertTrue(server.events("t1").isEmpty())

        broadcast("android.intent.action.SOS.down")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        waitFor("sos on the server") { server.events("t1").size == 1 }
        assertEquals("sos", JSONObject(server.events("t1")[0]).getString("kind"))
        waitFor("confirmation") { ShadowToast.getTextOfLatestToast() == "✱ SOS נשלח" }
        broadcast("android.intent.action.SOS.up")
    }

    @Test fun channelKeysCycleTheChannelAndSayWhichOne() {
        val ptt = AppState.ptt(app)
        val list = ptt.currentChannels()
        val at = list.indexOf(ptt.currentDynamic())
        // Example with four channels starting at index 0: up selects 1, then two downs give 0 and
        // then 3, the same as (at + size - 1) % size. The up key also announces the new channel's
        // name in a toast.
        broadcast("android.intent.action.CHANNELUP.down")
        assertEquals("ערוץ: " + list[(at + 1) % list.size].displayName, ShadowToast.getTextOfLatestToast())
        assertEquals(list[(at + 1) % list.size], ptt.currentDynamic())
        broadcast("android.intent.action.CHANNELDOWN.down")
        broadcast("android.intent.action.CHANNELDOWN.down")
        assertEquals(list[(at + list.size - 1) % list.size], ptt.currentDynamic())
    }
}
