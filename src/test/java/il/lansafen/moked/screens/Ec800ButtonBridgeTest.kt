/*
 * Feeds key intents straight into Ec800ButtonBridge.onReceive and reads back, in order, the
 * actions the application has broadcast. A vendor SOS down is forwarded at once as the internal
 * SOS.down. A PTT down is held back; after 100 ms on the main looper and a release, it comes out
 * as a bridge PTT down followed by a bridge PTT up.
 */
package il.lansafen.moked.screens

import android.app.Application
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Ec800ButtonBridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun sent() = shadowOf(app).broadcastIntents.map { it.action }

    @Test fun vendorKeysBecomeInternalBroadcastsAndPKeysSuppressPtt() {
        val bridge = Ec800ButtonBridge()
        bridge.onReceive(app, Intent("com.sonim.intent.action.SOS_KEY_DOWN"))
        assertEquals(listOf("android.intent.action.SOS.down"), sent())

        bridge.onReceive(app, Intent("android.intent.action.PTT.down"))
        assertEquals(1, sent().size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        bridge.onReceive(app, Intent("android.intent.action.PTT.up"))
        assertEquals("il.lansafen.bridge.PTT.down", sent()[1])
        assertEquals("il.lansafen.bridge.PTT.up", sent()[2])

        bridge.onReceive(app, Intent("android.intent.action.PTT.down"))
        // A P-key pressed inside the 100 ms hold cancels that PTT press: neither down nor up is
        // sent, so the count stays 3.
        bridge.onReceive(app, Intent("android.intent.action.P3.down"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        bridge.onReceive(app, Intent("android.intent.action.PTT.up"))
        assertEquals(3, sent().size)

        bridge.onReceive(app, Intent("android.intent.action.PTT.down"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        bridge.onReceive(app, Intent("android.intent.action.P1.down"))
        bridge.onReceive(app, Intent("android.intent.action.PTT.up"))
        assertEquals("a key pressed while talking keeps the release", "il.lansafen.bridge.PTT.up", sent().last())
    }
}
