/*
 * Checks DisplayMode's stored settings and TtsSpeaker's Hebrew transliteration on Robolectric's
 * application context.
 */
package il.lansafen.moked.util

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DisplayModeTest {
    private val ctx = RuntimeEnvironment.getApplication() as Context

    @Test fun settingsPersistAndLabelTheDefaultChannel() {
        assertEquals("operational", DisplayMode.defaultChannel(ctx))
        assertEquals("מבצעי", DisplayMode.defaultChannelLabel(ctx))
        DisplayMode.setDefaultChannel(ctx, "admin")
        // A slug with no known label is shown as the slug itself; before any change the default
        // channel is operational.
        assertEquals("admin", DisplayMode.defaultChannelLabel(ctx))
        DisplayMode.setDefaultChannel(ctx, "emergency")
        assertEquals("חירום", DisplayMode.defaultChannelLabel(ctx))
        assertFalse(DisplayMode.isCivilian(ctx))
        DisplayMode.setCivilian(ctx, true)
        DisplayMode.setSilent(ctx, true)
        TtsSpeaker.setEnabled(ctx, false)
        assertTrue(DisplayMode.isCivilian(ctx))
        assertTrue(DisplayMode.isSilent(ctx))
    }

    @Test fun transliteratesPhrasesThenLetters() {
        // Surrounding spaces are trimmed, a known phrase and the digit 2 become words, vowel marks
        // are dropped, and Latin text with digits passes through unchanged.
        assertEquals("klali shtaim", TtsSpeaker.translitHe(" כללי 2 "))
        assertEquals("erutz mivtsai", TtsSpeaker.translitHe("ערוץ מבצעי"))
        assertEquals("shlom", TtsSpeaker.translitHe("שָׁלוֹם"))
        assertEquals("PTT 5", TtsSpeaker.translitHe("PTT 5"))
    }
}
