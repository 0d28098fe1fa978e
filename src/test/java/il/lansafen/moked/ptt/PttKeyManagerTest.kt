/*
 * Checks PttKeyManager, a shared object that merges key events from several sources into one press
 * and passes each change to separate audio and UI hooks. Its hooks and its state outlive a single
 * test, so tearDown calls shutdown to release any held key and drop every hook.
 */
package il.lansafen.moked.ptt

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PttKeyManagerTest {
    private val calls = mutableListOf<String>()

    @After fun tearDown() = PttKeyManager.shutdown()

    @Test fun onePressFiresOnceEvenWhenKeysAndBroadcastsBothArrive() {
        PttKeyManager.audioOnDown = { calls += "audioDown" }
        PttKeyManager.uiOnDown = { calls += "uiDown" }
        PttKeyManager.audioOnUp = { calls += "audioUp" }
        // An up with no earlier down is ignored. Two downs and two ups from different sources must
        // yield one start for each hook and a single audio stop.
        PttKeyManager.up("stray")
        PttKeyManager.down("key")
        PttKeyManager.down("broadcast")
        assertTrue(PttKeyManager.isPressed.value)
        PttKeyManager.up("key")
        PttKeyManager.up("broadcast")
        assertFalse(PttKeyManager.isPressed.value)
        assertEquals(listOf("audioDown", "uiDown", "audioUp"), calls)
    }

    @Test fun aThrowingHookDoesNotStopTheOther() {
        PttKeyManager.audioOnSosDown = { throw IllegalStateException("boom") }
        PttKeyManager.uiOnSosDown = { calls += "uiSos" }
        PttKeyManager.audioOnChannelUp = { calls += "ch+" }
        // SOS and channel hooks fire on every call, with no merging by source. A throwing audio
        // hook must not stop the UI hook from running.
        PttKeyManager.sosDown("a")
        PttKeyManager.sosDown("b")
        PttKeyManager.channelUp("a")
        PttKeyManager.channelUp("b")
        assertEquals(listOf("uiSos", "uiSos", "ch+", "ch+"), calls)
    }

    @Test fun clearUiWhileHeldReleasesTheUiButNotTheAudio() {
        PttKeyManager.uiOnUp = { calls += "uiUp" }
        PttKeyManager.audioOnUp = { calls += "audioUp" }
        PttKeyManager.down("key")
        // clearUi fires the UI release at once, and the later key up then fires only the audio
        // release.
        PttKeyManager.clearUi()
        assertEquals(listOf("uiUp"), calls)
        PttKeyManager.up("key")
        assertEquals(listOf("uiUp", "audioUp"), calls)
    }

    @Test fun shutdownReleasesAHeldKeyAndDropsEveryHook() {
        PttKeyManager.audioOnUp = { calls += "audioUp" }
        PttKeyManager.audioOnDown = { calls += "audioDown" }
        PttKeyManager.down("key")
        // shutdown sends the release for the held key and removes the hooks, so the later down
        // calls nothing.
        PttKeyManager.shutdown()
        assertFalse(PttKeyManager.isPressed.value)
        PttKeyManager.down("key")
        assertEquals(listOf("audioDown", "audioUp"), calls)
    }
}
