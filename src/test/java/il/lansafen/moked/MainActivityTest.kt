/*
 * Robolectric tests of MainActivity against a seeded StandInServer; each test logs in first and
 * shuts the app down after. They cover the tab screen with its bottom navigation and SOS button,
 * and the long press on the title that switches to E880 mode. They also cover each E880 screen,
 * the PIN-gated settings, hardware key routing and language choice. The helpers read the built
 * screen: title gives the first text of the content's top row, screen gives the newest fragment's
 * view, and texts gives every TextView's text in depth-first order.
 */
package il.lansafen.moked

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import il.lansafen.moked.auth.LoginActivity
import il.lansafen.moked.data.AppState
import il.lansafen.moked.ptt.PttKeyManager
import il.lansafen.moked.ptt.PttService
import il.lansafen.moked.util.DisplayMode
import il.lansafen.moked.util.TtsSpeaker
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = seededServer()
    private val app = app()

    @Before fun setUp() = app.loginAs(server)

    @After fun tearDown() {
        app.shutDown(server)
    }

    /**
     * Writes ui_mode 1, the value the mode dialog stores for its second choice, so the activity
     * built afterwards opens in E880 mode.
     */
    private fun e880() = app.getSharedPreferences("moked_device", Context.MODE_PRIVATE).edit().putInt("ui_mode", 1).commit()

    private fun title(main: MainActivity) =
        (((main.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as LinearLayout).getChildAt(0) as TextView).text.toString()

    private fun screen(main: MainActivity) = main.supportFragmentManager.fragments.last().requireView()

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Runs the tasks queued on the paused main looper, such as posted focus requests and flow
     * emissions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun standardTabsFollowTheBottomNavAndTheSosButtonSends() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(PttService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val pager = main.findViewById<ViewPager2>(R.id.pager)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Nav and pager are checked in both directions. The settings item turns the pager to page
        // 1, and moving the pager back to 0 selects the actions item once the looper runs.
        nav.selectedItemId = R.id.nav_settings
        assertEquals(1, pager.currentItem)
        pager.setCurrentItem(0, false)
        idle()
        assertEquals(R.id.nav_actions, nav.selectedItemId)

        main.findViewById<View>(R.id.sos_fab_btn).performClick()
        // The SOS is sent over the network, so the test polls for the toast. It then expects
        // exactly one event, of kind sos, recorded for t1.
        waitFor("sos toast") { ShadowToast.getTextOfLatestToast() == "✱ SOS נשלח" }
        assertEquals("sos", JSONObject(server.events("t1").single()).getString("kind"))
    }

    @Test fun holdingTheTitleOpensTheModeDialogWhichSwitchesToE880() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val toolbar = controller.get().findViewById<View>(R.id.toolbar)
        toolbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // The long press fires between 4.9 and 5.1 seconds of holding: there is no dialog at 4900
        // ms and there is one 200 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog offers two modes, and cancelling must leave ui_mode at 0.
        assertEquals(2, dialog.listView.adapter.count)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(0, app.getSharedPreferences("moked_device", Context.MODE_PRIVATE).getInt("ui_mode", 0))

        toolbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100))
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picking position 1 stores ui_mode 1. The recreated activity has no bottom navigation and
        // shows the E880 home title.
        dialog.listView.performItemClick(null, 1, 1)
        idle()
        assertEquals(1, app.getSharedPreferences("moked_device", Context.MODE_PRIVATE).getInt("ui_mode", 0))
        val recreated = controller.get()
        assertNull(recreated.findViewById(R.id.bottom_nav))
        assertEquals("מוקד", title(recreated))
    }

    @Test fun e880HomeOpensEachScreenAndBackReturnsHome() {
        e880()
        app.socket.start()
        app.heartbeat.start()
        // Here the feed, heartbeat and PTT link are started by hand, and waitFor polls until the
        // server's data arrives.
        waitFor("device in the feed") { "dev-1" in app.socket.devices.value }
        val ptt = AppState.ptt(app)
        ptt.setTenantId("t1")
        ptt.connect(il.lansafen.moked.ptt.PTTController.Channel.GENERAL)
        ptt.refreshChannelsFromServer(app.tokenStore.token!!)
        // Four channels are expected: the three of t1 and the one t2 shares with it, with the
        // operational channel current.
        waitFor("channels") { ptt.currentChannels().size == 4 && ptt.currentDynamic().slug == "operational" }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("מוקד", title(main))

        main.findViewById<View>(R.id.e880_btn_channels).performClick()
        assertEquals("ערוצים · מבצעי", title(main))
        val list = main.findViewById<LinearLayout>(R.id.e880_chan_list)!!
        // The current channel is marked with a dot, and the shared channel also names its owning
        // tenant. Clicking row 1 switches channel, and both the dot and the title move with it.
        assertEquals(listOf("חירום", "כללי", "● מבצעי", "כללי דרום  ·  📡 מוקד דרום"), texts(list))
        list.getChildAt(1).performClick()
        assertEquals("ערוצים · כללי", title(main))
        assertEquals("● כללי", texts(list)[1])
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("מוקד", title(main))

        main.findViewById<View>(R.id.e880_btn_users).performClick()
        // idle lets the devices collection render before the rows are read. The only device in the
        // feed is the logged-in account's.
        idle()
        assertEquals("משתמשים", title(main))
        assertEquals(listOf("Dana"), texts(screen(main)))
        main.onBackPressedDispatcher.onBackPressed()

        main.findViewById<View>(R.id.e880_btn_calls).performClick()
        assertEquals("קריאות", title(main))
        // With no event open, the calls screen shows the actions_no_event text.
        assertTrue(main.getString(R.string.actions_no_event) in texts(screen(main)))
    }

    @Test fun e880SettingsNeedThePinAndChangeTheDeviceSettings() {
        e880()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.e880_btn_settings).performClick()
        val pin = screen(main)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        fun key(code: Int, times: Int = 1) = repeat(times) { pin.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)) }
        // The PIN is entered with D-pad keys only. This sequence and the next are the same up to
        // the UP 2 step, and this one must be refused with the wrong-PIN text.
        key(KeyEvent.KEYCODE_DPAD_UP); key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_DOWN, 7); key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_UP, 2); key(KeyEvent.KEYCODE_DPAD_LEFT); key(KeyEvent.KEYCODE_DPAD_LEFT, 3)
        key(KeyEvent.KEYCODE_DPAD_UP, 4); key(KeyEvent.KEYCODE_ENTER)
        assertTrue(texts(screen(main)).contains("סיסמה שגויה"))
        // The second sequence is expected to match t1's settings_pin and opens the settings
        // screen.
        key(KeyEvent.KEYCODE_DPAD_UP); key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_DOWN, 7); key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_UP, 2); key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_UP, 4); key(KeyEvent.KEYCODE_ENTER)
        assertEquals("הגדרות", title(main))

        // The rows are the ScrollView's first child, in render's order.
        val rows = (screen(main) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals("ערוץ ברירת מחדל: מבצעי", (rows.getChildAt(0) as TextView).text)
        // One tap moves the default channel from operational to general, and the re-rendered label
        // follows it.
        rows.getChildAt(0).performClick()
        assertEquals("general", DisplayMode.defaultChannel(app))
        assertEquals("ערוץ ברירת מחדל: כללי", (rows.getChildAt(0) as TextView).text)
        rows.getChildAt(1).performClick()
        rows.getChildAt(2).performClick()
        rows.getChildAt(3).performClick()
        // Each toggle tap switches its setting from off to on.
        assertTrue(DisplayMode.isCivilian(app) && TtsSpeaker.isEnabled(app) && DisplayMode.isSilent(app))
        assertEquals("תצוגה אזרחית: ✓ פעיל", (rows.getChildAt(1) as TextView).text)

        main.onBackPressedDispatcher.onBackPressed()
        // Back on the home screen, the calls button is hidden after these settings changes.
        assertEquals(View.GONE, main.findViewById<View>(R.id.e880_btn_calls).visibility)

        main.findViewById<View>(R.id.e880_btn_settings).performClick()
        // openE880SettingsAuthed opens settings without the PIN. Row 4, logout, must start
        // LoginActivity with EXTRA_FORCE, end the session and finish MainActivity.
        main.openE880SettingsAuthed()
        ((screen(main) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(4).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(LoginActivity.EXTRA_FORCE, false))
        assertFalse(app.tokenStore.isLoggedIn())
        assertTrue(main.isFinishing)
    }

    @Test fun hardwareKeysGoToThePttKeyManager() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val seen = mutableListOf<String>()
        PttKeyManager.audioOnDown = { seen += "down" }
        PttKeyManager.audioOnUp = { seen += "up" }
        PttKeyManager.audioOnSosDown = { seen += "sos" }
        PttKeyManager.audioOnSosUp = { seen += "sos-up" }
        PttKeyManager.audioOnChannelUp = { seen += "ch+" }
        PttKeyManager.audioOnChannelDown = { seen += "ch-" }
        // Every press and release of the four codes must be consumed. The first two codes report
        // both down and up, and the last two report one event each, giving six callbacks in order.
        for (code in listOf(134, 267, 270, 271)) {
            assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)))
            assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)))
        }
        assertEquals(listOf("down", "up", "sos", "sos-up", "ch+", "ch-"), seen)
        // Passes if the A key is either not consumed or adds no callback.
        assertFalse(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)) && seen.size > 6)
    }

    @Test fun languageComesFromTheConfiguration() {
        // The legacy code iw maps to he, and an unsupported language such as fr falls back to he.
        for ((qualifier, lang) in listOf("iw" to "he", "ru" to "ru", "ar" to "ar", "en" to "en", "fr" to "he")) {
            RuntimeEnvironment.setQualifiers(qualifier)
            assertEquals(lang, LocaleHelper.effectiveLang(app))
        }
    }
}
