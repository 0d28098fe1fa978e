/*
 * Robolectric tests of LoginActivity against a seeded StandInServer. They cover form login,
 * refusals, remembered credentials, automatic login by ANDROID_ID, the forced form and the layout
 * on narrow screens. Each test first points the token store at the server. waitForMain is the
 * common success check: MainActivity was started and the login screen is finishing.
 */
package il.lansafen.moked.auth

import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import il.lansafen.moked.MainActivity
import il.lansafen.moked.R
import il.lansafen.moked.app
import il.lansafen.moked.seededServer
import il.lansafen.moked.settle
import il.lansafen.moked.waitFor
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = seededServer()
    private val app = app()

    @Before fun setUp() {
        app.tokenStore.serverUrl = server.url
    }

    @After fun tearDown() {
        // Lets queued background work post before the server goes away.
        settle()
        server.close()
    }

    /**
     * Setting this before launch makes the activity try a login by device id.
     */
    private fun deviceId(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    private fun launch(intent: Intent = Intent(app, LoginActivity::class.java)) =
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    private fun LoginActivity.fill(tenant: String, user: String, pw: String) {
        findViewById<EditText>(R.id.tenant_id).setText(tenant)
        findViewById<EditText>(R.id.username).setText(user)
        findViewById<EditText>(R.id.password).setText(pw)
    }

    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun LoginActivity.waitForMain() {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first one found is kept across
        // polls.
        waitFor("MainActivity") { next = next ?: shadowOf(this).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(isFinishing)
    }

    @Test fun goodLoginStoresTheSessionAndOpensMain() {
        val login = launch()
        // The tenant field's parent row is visible in the form.
        assertEquals(View.VISIBLE, (login.findViewById<View>(R.id.tenant_id).parent as View).visibility)
        login.fill("t1", "dana", "pw1")
        login.click(R.id.login_btn)
        login.waitForMain()
        assertTrue(app.tokenStore.isLoggedIn())
        assertEquals("dev-1", app.tokenStore.deviceId)
        assertEquals("t1", app.tokenStore.tenantId)
        assertEquals("Dana", app.tokenStore.displayName)
        // A form login defaults to responder mode and, with remember-me unchecked, saves no
        // credentials.
        assertEquals("responder", app.tokenStore.mode)
        assertFalse(app.secureCreds.rememberEnabled)
    }

    @Test fun wrongPasswordShowsTheRefusalAndStays() {
        val login = launch()
        login.fill("t1", "dana", "nope")
        login.click(R.id.login_btn)
        // The refusal toast carries the HTTP status 401. After it, the button is enabled again and
        // the progress is hidden, ready for another try.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast()?.contains("401") == true }
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(app.tokenStore.isLoggedIn())
        assertTrue(login.findViewById<View>(R.id.login_btn).isEnabled)
        assertEquals(View.GONE, login.findViewById<View>(R.id.progress).visibility)
    }

    @Test fun emptyTenantOrCredentialsToastAndSendNothing() {
        val login = launch()
        login.fill("", "dana", "pw1")
        login.click(R.id.login_btn)
        // The tenant is checked before the credentials. Neither failure reaches the server:
        // requestCount stays 0 after settle.
        assertEquals("חסר קוד ארגון", ShadowToast.getTextOfLatestToast())
        login.fill("t1", "dana", "")
        login.click(R.id.login_btn)
        assertEquals(login.getString(R.string.err_fill_credentials), ShadowToast.getTextOfLatestToast())
        settle()
        assertEquals(0, server.requestCount)
    }

    @Test fun rememberMeLogsInWithTheSavedCredentialsNextTime() {
        val login = launch()
        login.fill("t1", "dana", "pw1")
        login.findViewById<CheckBox>(R.id.remember_me).isChecked = true
        login.click(R.id.login_btn)
        login.waitForMain()
        assertEquals("pw1", app.secureCreds.read()?.password)

        // Clearing the session leaves the saved credentials, so the next launch has remember-me
        // checked and logs in without a click.
        app.tokenStore.clear()
        val again = launch()
        assertTrue(again.findViewById<CheckBox>(R.id.remember_me).isChecked)
        again.waitForMain()
        assertTrue(app.tokenStore.isLoggedIn())
    }

    @Test fun aKnownDeviceIdLogsInOnItsOwn() {
        deviceId("dev-1")
        val login = launch()
        login.waitForMain()
        assertEquals("dev-1", app.tokenStore.deviceId)
        // A device id registered to one account logs in with authMethod imei, without using the
        // form.
        assertEquals("imei", app.tokenStore.authMethod)
    }

    @Test fun anUnknownOrAmbiguousDeviceIdFallsBackToTheForm() {
        deviceId("dev-404")
        val login = launch()
        waitFor("not registered") {
            // An unknown device id gives the not-registered toast and leaves the form visible.
            ShadowToast.getTextOfLatestToast() == login.getString(R.string.login_err_imei_not_registered)
        }
        assertEquals(View.VISIBLE, (login.findViewById<View>(R.id.tenant_id).parent as View).visibility)
        assertNull(shadowOf(login).nextStartedActivity)

        // The same device id in a second tenant makes the match ambiguous. No login happens, and
        // the form becomes usable again.
        server.addAccount("t2", "dana2", "pw", "dev-1", "Dana")
        deviceId("dev-1")
        val ambiguous = launch()
        waitFor("fallback") { ambiguous.findViewById<View>(R.id.login_btn).isEnabled }
        assertNull(shadowOf(ambiguous).nextStartedActivity)
        assertFalse(app.tokenStore.isLoggedIn())
    }

    @Test fun aLoggedInStartGoesStraightToMainUnlessForced() {
        // Any stored token sends the activity straight to MainActivity, while EXTRA_FORCE keeps it
        // on the form.
        app.tokenStore.token = "session"
        launch().waitForMain()
        val forced = launch(Intent(app, LoginActivity::class.java).putExtra(LoginActivity.EXTRA_FORCE, true))
        assertFalse(forced.isFinishing)
        assertNull(shadowOf(forced).nextStartedActivity)
    }

    @Test fun theDeviceIdCardCopiesTheId() {
        deviceId("dev-404")
        val login = launch()
        // Tapping the card puts the device id on the clipboard and confirms with a toast.
        login.click(R.id.device_id_card)
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("dev-404", clip.getItemAt(0).text)
        assertEquals(login.getString(R.string.login_device_id_copied), ShadowToast.getTextOfLatestToast())
    }

    /**
     * At 320 dp width both toggles are hidden, and the mode stays responder.
     */
    @Test @Config(qualifiers = "w320dp-h640dp")
    fun aNarrowScreenHidesBothToggles() {
        val login = launch()
        assertEquals(View.GONE, login.findViewById<View>(R.id.role_toggle).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.auth_method_toggle).visibility)
        assertEquals("responder", app.tokenStore.mode)
    }
}
