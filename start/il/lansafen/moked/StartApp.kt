/*
 * Walks the app through login and one dispatched call in a single Robolectric run, pumping the
 * main looper in real time between steps. It seeds one tenant, a responder, a dispatching centre
 * account and three channels, and points the token store at the server. It then starts whatever
 * activity the manifest names as launcher. Each expected transition is polled for with a 10 s
 * limit, and the screen is dumped either way.
 */
package il.lansafen.moked

import android.app.Activity
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import il.lansafen.moked.data.AppState
import il.lansafen.moked.ptt.PttService
import il.lansafen.moked.stub.StandInServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start example (`mvn -B test -Pstart`): runs the app in its host, Robolectric, from its
 * launcher against the stand-in server, logs in, lets the centre dispatch a call to the device and
 * prints each screen (PNGs under target/screens/). It does the host's part only; it checks nothing.
 * It posts to the stand-in with the tests' helpers (src/test/.../TestBed.kt).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h700dp-xhdpi")
class StartApp {
    /**
     * Waits ms of wall-clock time, running the main looper's due work every 20 ms, so results
     * other threads post to it get run; a single idle() would return before they arrive.
     */
    private fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun texts(v: View, out: MutableList<String>) {
        if (!v.isShown) return
        // A hidden view returns before its children are visited, so a whole hidden subtree is
        // skipped. EditText must be tested before TextView because it is a TextView subclass. When
        // bit 0x80 of an edit's input type is set, each character prints as a bullet, so a
        // password 1234 shows as four bullets.
        when (v) {
            is EditText -> out += "[${v.hint ?: ""}: ${if (v.inputType and 0x80 != 0) "•".repeat(v.length()) else v.text}]"
            is TextView -> if (v.text.isNotBlank()) out += v.text.toString()
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    }

    /**
     * Gives the screen 300 ms to settle first; the NATIVE graphics mode on the class is what makes
     * draw produce real pixels.
     */
    private fun show(name: String, activity: Activity) {
        runFor(300)
        val root = activity.window.decorView
        val lines = mutableListOf<String>()
        texts(root, lines)
        println("\n=== $name (${activity.javaClass.simpleName}) ===")
        lines.forEach { println("  $it") }
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (picture: $file)")
    }

    @Test
    fun start() {
        val server = StandInServer().start().apply {
            addTenant("demo", "מוקד הדגמה", sosHoldSeconds = 2.0)
            addAccount("demo", "dana", "1234", "dev-100", "דנה כהן")
            addAccount("demo", "centre", "centre-pw", "dev-centre", "המוקד", canDispatch = true)
            addChannel("demo", "operational", "מבצעי", "op-secret", "#F2A627")
            addChannel("demo", "general", "כללי", "gen-secret")
            addChannel("demo", "emergency", "חירום", "em-secret")
        }
        val app = RuntimeEnvironment.getApplication() as MokedApplication
        app.tokenStore.serverUrl = server.url
        println("Stand-in server at ${server.url}: tenant 'demo', user 'dana' / '1234' (device dev-100)")

        // The launcher comes from the manifest's launch intent, so the run begins where the app
        // itself would start.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val login = Robolectric.buildActivity(launcher, launch).setup().get()
        show("1-login", login)

        login.findViewById<EditText>(R.id.tenant_id).setText("demo")
        login.findViewById<EditText>(R.id.username).setText("dana")
        login.findViewById<EditText>(R.id.password).setText("1234")
        show("2-login-filled", login)
        login.findViewById<View>(R.id.login_btn).performClick()
        var next = shadowOf(login).nextStartedActivity
        val end = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 s; on timeout it prints a note, closes the server and
        // returns without failing.
        while (next == null && System.currentTimeMillis() < end) { runFor(50); next = shadowOf(login).nextStartedActivity }
        if (next == null) { println("login did not finish"); server.close(); return }

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Robolectric only records startService, so the service is created and given a start
        // command by hand, and its first notification is printed.
        val service = shadowOf(app).nextStartedService
        if (service != null) {
            Robolectric.buildService(PttService::class.java, service).create().startCommand(0, 1)
            val notif = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.firstOrNull()
            println("\nForeground service: ${notif?.extras?.getString("android.title")} — ${notif?.extras?.getString("android.text")}")
        }
        runFor(1500)
        show("3-main", main)

        // Only the centre account was seeded with canDispatch; the server answers a dispatch from
        // any other account with 403.
        val centre = token(server, "demo", "centre", "centre-pw")
        val event = post(server.url + "/events/dispatch",
            """{"kind":"call","message":"נפילה בבית, דרוש סיוע","addr":"הרצל 10, חיפה","lat":32.81,"lng":34.99,"target_devices":["dev-100"]}""",
            centre).getString("event_id")
        println("\nThe centre dispatched $event to dev-100")
        val until = System.currentTimeMillis() + 10_000
        while (AppState.currentEventId.value != event && System.currentTimeMillis() < until) runFor(50)
        show("4-main-with-call", main)

        // The app's socket, heartbeat and PTT connection are stopped before the server, whose
        // close ends any remaining sockets with code 1001.
        app.socket.stop()
        app.heartbeat.stop()
        AppState.pttOrNull()?.disconnect()
        server.close()
    }
}
