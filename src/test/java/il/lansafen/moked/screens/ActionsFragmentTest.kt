/*
 * Drives MainActivity's event buttons, help button and settings tab under Robolectric against a
 * seeded server. Before each test the app logs in and starts its socket, and MainActivity is built
 * only after the socket's tenant profile reports sos_hold_seconds 3.0. Tests then have the server
 * dispatch an event and click views found by id or by their text. They check toasts, button
 * states, recorded intents and the server's stored copy of the event.
 */
package il.lansafen.moked.screens

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import il.lansafen.moked.MainActivity
import il.lansafen.moked.R
import il.lansafen.moked.app
import il.lansafen.moked.auth.LoginActivity
import il.lansafen.moked.data.AppState
import il.lansafen.moked.dispatch
import il.lansafen.moked.loginAs
import il.lansafen.moked.seededServer
import il.lansafen.moked.settle
import il.lansafen.moked.shutDown
import il.lansafen.moked.util.DisplayMode
import il.lansafen.moked.waitFor
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActionsFragmentTest {
    private val server = seededServer()
    private val app = app()
    private lateinit var main: MainActivity

    @Before fun setUp() {
        app.loginAs(server)
        app.socket.start()
        waitFor("snapshot") { app.socket.tenantProfile.value.sos_hold_seconds == 3.0 }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After fun tearDown() {
        app.shutDown(server)
    }

    private fun view(id: Int) = main.findViewById<View>(id)

    /**
     * Flattens a view tree in pre-order: the view itself, then each child's subtree in child
     * order; a view that is not a ViewGroup yields only itself. A root with children A (holding X)
     * and B gives root, A, X, B.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Only the latest toast counts, so a matching toast followed by another one before the check
     * never satisfies the wait.
     */
    private fun toast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    @Test fun aCallIsNavigatedArrivedThenFinished() {
        // dispatch returns the id used below to read the server's copy; these lat and lng are the
        // ones the navigation intent must carry.
        val id = dispatch(server, """{"kind":"call","message":"שריפה","lat":32.5,"lng":35.1,"target_devices":["dev-1"]}""")
        waitFor("call shown") { (view(R.id.event_title) as TextView).text == "קריאה · שריפה" }
        assertFalse(view(R.id.btn_finish).isEnabled)

        view(R.id.btn_navigate).performClick()
        // nextStartedActivity takes the intent off Robolectric's record, so each started activity
        // can be read only once.
        val nav = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, nav.action)
        assertTrue(nav.dataString!!.startsWith("geo:32.5,35.1?q=32.5,35.1"))

        view(R.id.btn_arrived).performClick()
        toast("סומן: במקום")
        // Marking arrival swaps the enabled buttons: finish turns on and arrived turns off.
        waitFor("finish enabled") { view(R.id.btn_finish).isEnabled && !view(R.id.btn_arrived).isEnabled }
        view(R.id.btn_finish).performClick()
        toast("האירוע נסגר")
        // The server's stored event must list dev-1 under finished_by, so the finish reached the
        // server and not only the screen.
        assertTrue(JSONObject(server.event("t1", id)!!).getJSONObject("finished_by").has("dev-1"))
        waitFor("no current event") { !view(R.id.btn_abandon).isEnabled }
    }

    @Test fun anAnswerAfterTheScreenClosedIsStillShown() {
        dispatch(server, """{"kind":"call","message":"שריפה","target_devices":["dev-1"]}""")
        waitFor("call shown") { view(R.id.btn_arrived).isEnabled }
        view(R.id.btn_arrived).performClick()
        // The fragment is removed right after the click, before any reply can come back; the toast
        // that still follows shows the answer is handled without the fragment attached.
        main.supportFragmentManager.run { beginTransaction().remove(fragments.first { it is ActionsFragment }).commitNow() }
        toast("סומן: במקום")
    }

    @Test fun anSosCallIsNotClosedFromTheField() {
        val id = dispatch(server, """{"kind":"sos","message":"מצוקה","target_devices":["dev-1"]}""")
        waitFor("sos shown") { AppState.currentEventId.value == id && view(R.id.btn_abandon).isEnabled }
        view(R.id.btn_abandon).performClick()
        // Read at once without waiting, so the refusal toast must already exist when the click
        // returns.
        assertEquals("קריאת חירום נסגרת רק במוקד", ShadowToast.getTextOfLatestToast())
        view(R.id.btn_arrived).performClick()
        waitFor("arrived") { view(R.id.btn_finish).isEnabled }
        view(R.id.btn_finish).performClick()
        assertEquals("קריאת חירום נסגרת רק במוקד", ShadowToast.getTextOfLatestToast())
        settle()
        // Even after arrival the server's copy gains no finished_by, and the SOS stays the current
        // event.
        assertFalse(JSONObject(server.event("t1", id)!!).has("finished_by"))
        assertEquals(id, AppState.currentEventId.value)
    }

    @Test fun theHelpButtonOpensHelp() {
        // Found by its visible text, not by an id; the started intent is then read from the
        // application's record rather than the activity's.
        all(main.window.decorView).first { it is TextView && it.text == "❓ עזרה" }.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(HelpActivity::class.java.name, next.component!!.className)
        val help = Robolectric.buildActivity(HelpActivity::class.java, next).setup().get()
        val shown = all(help.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(help.getString(R.string.help_title) in shown)
        assertTrue(help.getString(R.string.help_section_radio_body) in shown)
    }

    @Test fun theSettingsTabUnlocksWithThePinAndLogsOut() {
        main.findViewById<ViewPager2>(R.id.pager).setCurrentItem(1, false)
        ShadowLooper.idleMainLooper()
        // Only shown buttons match, since the same digit label may also sit on a view that is not
        // on screen.
        fun press(label: String) = all(main.window.decorView).first { it is Button && it.text == label && it.isShown }.performClick()
        fun shown(text: String) = all(main.window.decorView).any { it is TextView && it.text == text }
        listOf("1", "3", "2", "4").forEach(::press)
        assertTrue("the tenant's PIN replaces the built-in one", shown("סיסמה שגויה"))
        // 1324 plus four rounds of 9999 make five wrong entries; 2580 typed next, while locked,
        // still leaves the locked text, so entries during the lock are refused.
        repeat(4) { listOf("9", "9", "9", "9").forEach(::press) }
        listOf("2", "5", "8", "0").forEach(::press)
        assertTrue("five wrong entries lock the gate", shown(SettingsPin.LOCKED_TEXT))
        // Advancing the main looper 61 seconds ends the lock, after which the same 2580 opens the
        // settings rows.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        listOf("2", "5", "8", "0").forEach(::press)
        val rows = all(main.window.decorView).filterIsInstance<TextView>().filter { it.isShown }
        assertTrue(rows.any { it.text == "משתמש: dana" } && rows.any { it.text == "ארגון: t1" })
        rows.first { it.text.startsWith("מצב שקט") }.performClick()
        assertTrue(DisplayMode.isSilent(app))
        rows.first { it.text == "התנתק" }.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(app.tokenStore.isLoggedIn())
    }
}
