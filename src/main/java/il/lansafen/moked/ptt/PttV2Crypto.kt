/*
 * Supplies the cryptography for a push-to-talk protocol: SHA-256 channel IDs, HKDF-SHA256, X25519
 * agreement, Ed25519 signatures and AES-GCM with a 128-bit tag. A group secret is wrapped for each
 * member device by deriving a wrap key from an X25519 secret between an ephemeral key and the
 * member's key, then sealing with channel, epoch and device ID as AAD; unwrap rebuilds the same
 * key and AAD. Media frames carry a 15-byte header that is authenticated as AAD, and its last 12
 * bytes are also the GCM nonce. The only state is the SecureRandom shared by the key generators;
 * hex and base64 helpers encode byte arrays.
 */
package il.lansafen.moked.ptt

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.crypto.agreement.X25519Agreement
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import org.bouncycastle.crypto.params.X25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

object PttV2Crypto {

    private val RNG = SecureRandom()

    fun sha256(b: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(b)

    fun channelId(slug: String): ByteArray = sha256(slug.toByteArray(Charsets.UTF_8))

    // ---------- HKDF-SHA256 (RFC 5869) ----------
    private fun hmac(key: ByteArray, vararg parts: ByteArray): ByteArray {
        // The parts are fed in order into one MAC, so hmac(k, a, b) equals HMAC over a followed by
        // b.
        val m = Mac.getInstance("HmacSHA256"); m.init(SecretKeySpec(key, "HmacSHA256")); parts.forEach { m.update(it) }; return m.doFinal()
    }

    fun hkdf(ikm: ByteArray, salt: ByteArray, info: ByteArray, outLen: Int): ByteArray {
        // Extract step: the salt is the HMAC key and the input keying material is the message.
        val prk = hmac(salt, ikm)
        val out = ByteArray(outLen)
        var t = ByteArray(0); var pos = 0; var ctr = 1
        while (pos < outLen) {
            // Expand step: each block is HMAC(prk, previous block + info + counter byte), and the
            // first previous block is empty.
            t = hmac(prk, t, info, byteArrayOf(ctr.toByte()))
            // The last block is cut to the remaining length, so outLen 40 takes 32 bytes and then
            // 8.
            val n = minOf(t.size, outLen - pos)
            System.arraycopy(t, 0, out, pos, n); pos += n; ctr++
        }
        return out
    }

    fun hkdf32(ikm: ByteArray, salt: ByteArray, info: ByteArray) = hkdf(ikm, salt, info, 32)

    // ---------- primitives ----------
    fun be16(v: Int) = byteArrayOf(((v ushr 8) and 0xff).toByte(), (v and 0xff).toByte())
    /**
     * Big-endian: byte 7 - i holds bits 8i to 8i+7, so 1L becomes seven zero bytes followed by
     * 0x01.
     */
    fun be64(v: Long): ByteArray { val b = ByteArray(8); for (i in 0..7) b[7 - i] = ((v ushr (8 * i)) and 0xff).toByte(); return b }

    fun x25519Shared(priv: ByteArray, peerPub: ByteArray): ByteArray {
        // The shared-secret buffer is sized by the agreement itself.
        val a = X25519Agreement(); a.init(X25519PrivateKeyParameters(priv, 0)); val out = ByteArray(a.agreementSize)
        a.calculateAgreement(X25519PublicKeyParameters(peerPub, 0), out, 0); return out
    }
    fun x25519Pub(priv: ByteArray) = X25519PrivateKeyParameters(priv, 0).generatePublicKey().encoded
    fun x25519Generate(): Pair<ByteArray, ByteArray> { val sk = X25519PrivateKeyParameters(RNG); return sk.encoded to sk.generatePublicKey().encoded }

    fun ed25519Pub(priv: ByteArray) = Ed25519PrivateKeyParameters(priv, 0).generatePublicKey().encoded
    fun ed25519Sign(priv: ByteArray, msg: ByteArray): ByteArray {
        val s = Ed25519Signer(); s.init(true, Ed25519PrivateKeyParameters(priv, 0)); s.update(msg, 0, msg.size); return s.generateSignature()
    }
    fun ed25519Verify(pub: ByteArray, msg: ByteArray, sig: ByteArray): Boolean = try {
        val s = Ed25519Signer(); s.init(false, Ed25519PublicKeyParameters(pub, 0)); s.update(msg, 0, msg.size); s.verifySignature(sig)
    } catch (e: Exception) { false }
    fun ed25519Generate(): Pair<ByteArray, ByteArray> { val sk = Ed25519PrivateKeyParameters(RNG); return sk.encoded to sk.generatePublicKey().encoded }

    fun aesGcmSeal(key: ByteArray, nonce: ByteArray, plaintext: ByteArray, aad: ByteArray): ByteArray {
        // The output is the ciphertext with the 16-byte tag appended, so it is 16 bytes longer
        // than the plaintext.
        val c = Cipher.getInstance("AES/GCM/NoPadding"); c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce)); c.updateAAD(aad); return c.doFinal(plaintext)
    }
    /**
     * It returns null on a tag mismatch or bad input, so callers must treat null as rejection.
     */
    fun aesGcmOpen(key: ByteArray, nonce: ByteArray, ctTag: ByteArray, aad: ByteArray): ByteArray? = try {
        val c = Cipher.getInstance("AES/GCM/NoPadding"); c.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce)); c.updateAAD(aad); c.doFinal(ctTag)
    } catch (e: Exception) { null }

    // ---------- key derivation ----------
    fun mediaKey(groupSecret: ByteArray, channelId: ByteArray, epoch: Int) =
        hkdf32(groupSecret, channelId, "alphaptt-media-v2".toByteArray(Charsets.UTF_8) + be16(epoch))

    /**
     * These 4 bytes plus the 8-byte counter make the 12-byte media nonce in sealMedia.
     */
    fun senderShort(deviceIdUtf8: ByteArray) = sha256(deviceIdUtf8).copyOfRange(0, 4)

    fun wrap(
        groupSecret: ByteArray, ephPriv: ByteArray, memberIkPub: ByteArray,
        channelId: ByteArray, epoch: Int, deviceIdUtf8: ByteArray, nonce: ByteArray,
    ): ByteArray {
        val ss = x25519Shared(ephPriv, memberIkPub)
        // The device ID in the HKDF info gives each member a distinct wrap key even when one
        // ephemeral key is shared.
        val wrapKey = hkdf32(ss, channelId, "alphaptt-wrap-v2".toByteArray(Charsets.UTF_8) + deviceIdUtf8)
        // unwrap must rebuild exactly these bytes, or authentication fails.
        val aad = channelId + be16(epoch) + deviceIdUtf8
        // With a 12-byte nonce and a 32-byte secret, the result is 12 + 32 + 16 = 60 bytes, which
        // is the size unwrap requires.
        return nonce + aesGcmSeal(wrapKey, nonce, groupSecret, aad)
    }

    fun unwrap(
        wrap60: ByteArray, myIkPriv: ByteArray, ephPub: ByteArray,
        channelId: ByteArray, epoch: Int, myDeviceIdUtf8: ByteArray,
    ): ByteArray? {
        // 60 bytes = a 12-byte nonce + a 32-byte secret + a 16-byte tag.
        if (wrap60.size != 60) return null
        val nonce = wrap60.copyOfRange(0, 12); val ctTag = wrap60.copyOfRange(12, 60)
        // X25519(myIkPriv, ephPub) equals the sender's X25519(ephPriv, memberIkPub), so both sides
        // reach the same wrap key.
        val ss = x25519Shared(myIkPriv, ephPub)
        val wrapKey = hkdf32(ss, channelId, "alphaptt-wrap-v2".toByteArray(Charsets.UTF_8) + myDeviceIdUtf8)
        val aad = channelId + be16(epoch) + myDeviceIdUtf8
        return aesGcmOpen(wrapKey, nonce, ctTag, aad)
    }

    // ---------- media frames ----------
    fun sealMedia(ke: ByteArray, senderShort: ByteArray, counter: Long, epoch: Int, plaintext: ByteArray): ByteArray {
        // Layout: a 0x02 version byte, a 2-byte epoch, a 4-byte sender short and an 8-byte
        // counter, 15 bytes in total. Epoch 5 with counter 1 gives 02 0005 ssssssss
        // 0000000000000001.
        val header = byteArrayOf(0x02) + be16(epoch) + senderShort + be64(counter)
        // The nonce is header bytes 3 to 14, so a sender must not reuse a counter under the same
        // media key.
        val nonce = senderShort + be64(counter)
        return header + aesGcmSeal(ke, nonce, plaintext, header)
    }

    data class MediaHeader(val epoch: Int, val senderShort: ByteArray, val counter: Long)

    fun parseHeader(frame: ByteArray): MediaHeader? {
        /**
         * Only the 15-byte header is checked and nothing is authenticated, so these values are
         * unverified until openMedia succeeds.
         */
        if (frame.size < 15 || frame[0].toInt() != 0x02) return null
        val epoch = ((frame[1].toInt() and 0xff) shl 8) or (frame[2].toInt() and 0xff)
        val ss = frame.copyOfRange(3, 7)
        /**
         * Reads the counter big-endian, mirroring be64.
         */
        var ctr = 0L; for (i in 7..14) ctr = (ctr shl 8) or (frame[i].toLong() and 0xff)
        return MediaHeader(epoch, ss, ctr)
    }

    /** Returns the plaintext, or null if the frame is malformed or authentication fails */
    fun openMedia(ke: ByteArray, frame: ByteArray): ByteArray? {
        // 31 = a 15-byte header + a 16-byte tag, the smallest frame, which carries an empty
        // plaintext.
        if (frame.size < 31 || frame[0].toInt() != 0x02) return null
        val header = frame.copyOfRange(0, 15)
        // The nonce is read back from the header rather than sent separately.
        val nonce = frame.copyOfRange(3, 15)
        val ctTag = frame.copyOfRange(15, frame.size)
        return aesGcmOpen(ke, nonce, ctTag, header)
    }

    // ---------- helpers ----------
    fun toHex(b: ByteArray): String { val sb = StringBuilder(b.size * 2); for (x in b) sb.append("0123456789abcdef"[(x.toInt() ushr 4) and 0xf]).append("0123456789abcdef"[x.toInt() and 0xf]); return sb.toString() }
    /**
     * Each pair of characters becomes one byte, and a trailing odd character is ignored.
     */
    fun fromHex(s: String): ByteArray = ByteArray(s.length / 2) { ((Character.digit(s[it * 2], 16) shl 4) or Character.digit(s[it * 2 + 1], 16)).toByte() }

    private const val B64C = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    fun b64encode(data: ByteArray): String {
        // The capacity is 4 characters per 3 input bytes, rounded up.
        val sb = StringBuilder((data.size + 2) / 3 * 4)
        var i = 0
        // Each full group of three bytes forms a 24-bit value, which is split into four 6-bit
        // alphabet indices.
        while (i + 3 <= data.size) {
            val n = ((data[i].toInt() and 0xff) shl 16) or ((data[i + 1].toInt() and 0xff) shl 8) or (data[i + 2].toInt() and 0xff)
            sb.append(B64C[(n ushr 18) and 63]).append(B64C[(n ushr 12) and 63]).append(B64C[(n ushr 6) and 63]).append(B64C[n and 63]); i += 3
        }
        when (data.size - i) {
            // A single leftover byte yields two characters plus "==", so [0xff] encodes as "/w==".
            1 -> { val n = (data[i].toInt() and 0xff) shl 16; sb.append(B64C[(n ushr 18) and 63]).append(B64C[(n ushr 12) and 63]).append("==") }
            2 -> { val n = ((data[i].toInt() and 0xff) shl 16) or ((data[i + 1].toInt() and 0xff) shl 8); sb.append(B64C[(n ushr 18) and 63]).append(B64C[(n ushr 12) and 63]).append(B64C[(n ushr 6) and 63]).append('=') }
        }
        return sb.toString()
    }
    fun b64decode(s: String): ByteArray {
        val out = ByteArrayOutputStream(s.length * 3 / 4); var buf = 0; var bits = 0
        // Decoding stops at the first '=', skips characters outside the alphabet such as line
        // breaks, and emits a byte whenever 8 bits are buffered.
        for (c in s) { if (c == '=') break; val v = B64C.indexOf(c); if (v < 0) continue; buf = (buf shl 6) or v; bits += 6
            // Leftover bits below 8 are dropped at the end, which discards the padding bits of the
            // last character.
            if (bits >= 8) { bits -= 8; out.write((buf ushr bits) and 0xff) } }
        return out.toByteArray()
    }
}
