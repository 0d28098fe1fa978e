package il.lansafen.moked.ptt

import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM wrap + key derivation.
 *   - Wire format: [ iv: 12 bytes ][ ciphertextTag ]
 *     ("AES/GCM/NoPadding" appends the 16-byte tag to the ciphertext.)
 *   - Key derivation: first 16 bytes of SHA-256(joinSecret + ":" + channelSlug)
 *     → AES-128 key. The same secret + the same channel slug always give
 *     the same key.
 */
object Crypto {
    private const val IV_BYTES = 12
    private const val TAG_BITS = 128
    private val rng = SecureRandom()

    /** SHA-256 of "joinSecret:channelSlug", truncated to a 128-bit AES key. */
    fun deriveKey(joinSecret: String, channelSlug: String): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$joinSecret:$channelSlug".toByteArray(Charsets.UTF_8))
        // Keeps the first 16 of the 32 SHA-256 bytes, giving an AES-128 key. Every peer must
        // truncate the same way, or its frames will fail the tag check.
        return SecretKeySpec(digest.copyOf(16), "AES")
    }

    /** Wrap PCM under a fresh random IV. Returns [iv][ciphertext+tag], or null on failure. */
    fun encrypt(plain: ByteArray, key: SecretKeySpec): ByteArray? {
        return try {
            // A fresh random IV on every call, because GCM must never reuse an IV under the same
            // key.
            val iv = ByteArray(IV_BYTES).also { rng.nextBytes(it) }
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
            val ctTag = cipher.doFinal(plain)
            ByteArray(iv.size + ctTag.size).also { out ->
                System.arraycopy(iv, 0, out, 0, IV_BYTES)
                System.arraycopy(ctTag, 0, out, IV_BYTES, ctTag.size)
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Decrypt a payload in iv+ctTag layout. Returns null if too short or on any failure. */
    fun decrypt(blob: ByteArray, key: SecretKeySpec): ByteArray? {
        // 12 IV bytes plus a 16-byte tag make 28, the smallest valid blob; an empty plaintext
        // encrypts to exactly 28 bytes.
        if (blob.size < IV_BYTES + TAG_BITS / 8) return null
        return try {
            val iv = blob.copyOfRange(0, IV_BYTES)
            val ctTag = blob.copyOfRange(IV_BYTES, blob.size)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
            // A tag mismatch from a wrong key or altered bytes throws here and is turned into null
            // by the catch.
            cipher.doFinal(ctTag)
        } catch (e: Exception) {
            null
        }
    }
}
