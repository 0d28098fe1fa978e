/*
 * Checks the derived properties of the Event and Device models: status precedence, locale fallback
 * for text fields, the display helpers and the device fields read under other names.
 */
package il.lansafen.moked.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelTest {
    /**
     * Expected precedence is closed, then finished_by, then responders, and an event with none of
     * them is open. created_at is in seconds, so 1.5 becomes 1500 ms.
     */
    @Test fun statusFollowsClosedThenFinishedThenResponders() {
        val taken = Event("e1", responders = mapOf("d1" to Responder(name = "A")))
        assertEquals("open", Event("e0").status)
        assertEquals("taken", taken.status)
        assertEquals("completed", taken.copy(finished_by = mapOf("d1" to "A")).status)
        val closed = taken.copy(closed = true, finished_by = mapOf("d1" to "A"))
        assertEquals("closed", closed.status)
        assertFalse(closed.isOpen)
        assertTrue(taken.copy(closed = false).isOpen)
        assertEquals(1500L, Event("e", created_at = 1.5).createdAtMillis)
        assertTrue(Event("e", cross_tenant = true).isCrossTenant)
        assertFalse(Event("e").isCrossTenant)
    }

    /**
     * A translation is used only when it is present and non-empty, so the empty ru entry falls
     * back to the Hebrew base field, and an unknown field gives null. displayBody joins the
     * address and the message with a middle dot and drops a blank address.
     */
    @Test fun localizedFallsBackToTheHebrewField() {
        val ev = Event("e", message = "שריפה", addr = "הרצל 1",
            translations = mapOf("message" to mapOf("en" to "Fire", "ru" to "")))
        assertEquals("שריפה", ev.localized("message", "he"))
        assertEquals("Fire", ev.localized("message", "en"))
        assertEquals("שריפה", ev.localized("message", "ru"))
        assertEquals("הרצל 1", ev.localized("addr", "en"))
        assertNull(ev.localized("other", "he"))
        assertEquals("הרצל 1 · Fire", ev.displayBody("en"))
        assertEquals("הרצל 1 · שריפה", ev.displayBody)
        assertEquals("Fire", ev.copy(addr = " ").displayBody("en"))
        assertEquals("", Event("e").displayBody)
    }

    @Test fun extensionsNameKindsAndMapDeviceFields() {
        assertEquals("SOS", Event("e", kind = "SOS").displayKind)
        assertEquals("מידע", Event("e", kind = "info").displayKind)
        assertEquals("קריאה", Event("e").displayKind)
        assertEquals("e", Event("e").displayId)
        // The group fields and last_seen are read back under their other names, with last_seen as
        // a Double. ts is null when last_seen is absent.
        val dev = Device("d1", groupId = "g1", groupName = "צוות", last_seen = 42)
        assertEquals("g1", dev.pocstar_group_id)
        assertEquals("צוות", dev.pocstar_group_name)
        assertEquals(42.0, dev.ts!!, 0.0)
        assertNull(Device("d2").ts)
        assertFalse(dev.isVisiting)
        assertTrue(dev.copy(is_visiting = true).isVisiting)
    }
}
