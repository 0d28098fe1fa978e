/*
 * Checks both audio crypto layers. The first is Crypto's per-frame sealing with a key derived from
 * a secret and a channel slug. The second is PttV2Crypto's key wrapping, media frame headers,
 * signatures and encodings. Every failure case is expected to return null or false rather than
 * throw.
 */
package il.lansafen.moked.ptt

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CryptoTest {
    /**
     * A fixed, non-uniform 640-byte PCM buffer, so any byte that is moved or changed shows up in
     * the comparisons.
     */
    private val pcm = ByteArray(640) { (it * 7).toByte() }

    @Test fun frameKeyRoundTripsAndRejectsWrongKeyOrDamage() {
        val key = Crypto.deriveKey("secret", "general")
        val blob = Crypto.encrypt(pcm, key)!!
        // Sealing adds 28 bytes in all, 12 plus 16, so 640 bytes of PCM become 668.
        assertEquals(12 + pcm.size + 16, blob.size)
        assertArrayEquals(pcm, Crypto.decrypt(blob, Crypto.deriveKey("secret", "general")))
        assertNull(Crypto.decrypt(blob, Crypto.deriveKey("secret", "emergency")))
        // 27 bytes is shorter than the 28-byte overhead, so the cut blob must be refused, and a
        // blob with one changed byte must be refused too.
        assertNull(Crypto.decrypt(blob.copyOf(27), key))
        val altered = blob.copyOf().also { it[20] = (it[20] + 1).toByte() }
        assertNull(Crypto.decrypt(altered, key))
        assertArrayEquals(ByteArray(0), Crypto.decrypt(Crypto.encrypt(ByteArray(0), key)!!, key))
    }

    @Test fun groupSecretWrapsForOneMemberOnly() {
        val (memberPriv, memberPub) = PttV2Crypto.x25519Generate()
        val (ephPriv, ephPub) = PttV2Crypto.x25519Generate()
        val secret = ByteArray(32) { it.toByte() }
        val ch = PttV2Crypto.channelId("general")
        val did = "dev-1".toByteArray()
        // Wrapping a 32-byte secret with a 12-byte nonce gives 60 bytes. unwrap must refuse a
        // different value in place of 3, a different device id, or a blob one byte short.
        val wrapped = PttV2Crypto.wrap(secret, ephPriv, memberPub, ch, 3, did, ByteArray(12) { 1 })
        assertEquals(60, wrapped.size)
        assertArrayEquals(secret, PttV2Crypto.unwrap(wrapped, memberPriv, ephPub, ch, 3, did))
        assertNull(PttV2Crypto.unwrap(wrapped, memberPriv, ephPub, ch, 4, did))
        assertNull(PttV2Crypto.unwrap(wrapped, memberPriv, ephPub, ch, 3, "dev-2".toByteArray()))
        assertNull(PttV2Crypto.unwrap(wrapped.copyOf(59), memberPriv, ephPub, ch, 3, did))
    }

    @Test fun mediaFramesCarryAnAuthenticatedHeader() {
        val ke = PttV2Crypto.mediaKey(ByteArray(32) { 9 }, PttV2Crypto.channelId("ops"), 65537)
        val sender = PttV2Crypto.senderShort("dev-1".toByteArray())
        // The header must return the sender and the counter as sealed, and it reports 1 as the
        // epoch for the 65537 passed in. A flipped byte at 10 or a frame cut to 30 bytes must
        // break opening. A changed first byte or a 14-byte frame must break header parsing.
        val frame = PttV2Crypto.sealMedia(ke, sender, 0x0102030405L, 65537, pcm)
        val header = PttV2Crypto.parseHeader(frame)!!
        assertEquals(1, header.epoch)
        assertArrayEquals(sender, header.senderShort)
        assertEquals(0x0102030405L, header.counter)
        assertArrayEquals(pcm, PttV2Crypto.openMedia(ke, frame))
        val tampered = frame.copyOf().also { it[10] = (it[10].toInt() xor 1).toByte() }
        assertNull(PttV2Crypto.openMedia(ke, tampered))
        assertNull(PttV2Crypto.openMedia(ke, frame.copyOf(30)))
        assertNull(PttV2Crypto.parseHeader(frame.copyOf().also { it[0] = 1 }))
        assertNull(PttV2Crypto.parseHeader(frame.copyOf(14)))
    }

    @Test fun signaturesVerifyOnlyTheSignedMessage() {
        val (priv, pub) = PttV2Crypto.ed25519Generate()
        val sig = PttV2Crypto.ed25519Sign(priv, "hello".toByteArray())
        assertArrayEquals(pub, PttV2Crypto.ed25519Pub(priv))
        assertTrue(PttV2Crypto.ed25519Verify(pub, "hello".toByteArray(), sig))
        assertFalse(PttV2Crypto.ed25519Verify(pub, "hellO".toByteArray(), sig))
        // A 3-byte public key must make verify return false instead of throwing.
        assertFalse(PttV2Crypto.ed25519Verify(ByteArray(3), "hello".toByteArray(), sig))
    }

    @Test fun base64AndHexMatchTheStandardEncodings() {
        for (n in 0..5) {
            val data = ByteArray(n) { (it * 77 + 200).toByte() }
            val b64 = PttV2Crypto.b64encode(data)
            assertEquals(java.util.Base64.getEncoder().encodeToString(data), b64)
            assertArrayEquals(data, PttV2Crypto.b64decode(b64))
            assertArrayEquals(data, PttV2Crypto.fromHex(PttV2Crypto.toHex(data)))
        }
        // Decoding must tolerate a trailing newline. Hex output is lowercase with two digits per
        // byte, as 00ff10 shows.
        assertArrayEquals("hi!".toByteArray(), PttV2Crypto.b64decode("aGkh\n"))
        assertEquals("00ff10", PttV2Crypto.toHex(byteArrayOf(0, -1, 16)))
    }
}
