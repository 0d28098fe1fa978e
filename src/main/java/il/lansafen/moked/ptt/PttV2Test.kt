/*
 * Runs a console self-test of PttV2Crypto: channel and media key derivation, per-device wrap-key
 * derivation and AES-GCM wrapping, the key-offer signed-message bytes, media frame sealing and
 * opening, Ed25519 signature checks, and then round trips with freshly generated keys. Each check
 * goes through chk or chkb, which update the shared top-level pass and total counters. main prints
 * a summary from those counters at the end, so every check must run before the final line.
 */
package il.lansafen.moked.ptt

/**
 * Local byte-exact verification of [PttV2Crypto] against fixed test vectors
 * (channel-id alpha-operational, devices ANDROID-AAAA1111 / ios-BBBB2222),
 * plus round-trips with freshly generated keys.
 */
private var pass = 0
private var total = 0

/**
 * The comparison ignores case, so lowercase or uppercase hex from toHex matches either form of the
 * expected string.
 */
private fun chk(name: String, got: String, exp: String) {
    total++
    if (got.equals(exp, true)) {
        pass++
        println("  [PASS] $name")
    } else {
        println("  [FAIL] $name\n         got=$got\n         exp=$exp")
    }
}

private fun chkb(name: String, cond: Boolean) {
    total++
    if (cond) { pass++; println("  [PASS] $name") } else { println("  [FAIL] $name") }
}

fun main() {
    val c = PttV2Crypto
    val cid = c.channelId("alpha-operational")
    val gs = c.fromHex("")
    println("== schedule ==")
    chk("channel_id = SHA256(slug)", c.toHex(cid),
        "")
    chk("", c.toHex(c.mediaKey(gs, cid, 7)),
        "")

    // ---- wrap-key / wrap construction (from a given shared_secret)
    fun wrapCheck(did: String, sharedHex: String, wrapKeyHex: String, wrapB64: String) {
        val didB = did.toByteArray(Charsets.UTF_8)
        // The device id is appended to the fixed label, so each device gets a different wrap key
        // from the same shared secret and cid.
        val wk = c.hkdf32(c.fromHex(sharedHex), cid, "alphaptt-wrap-v2".toByteArray(Charsets.UTF_8) + didB)
        chk("wrap_key[$did]", c.toHex(wk), wrapKeyHex)
        // wrap under wrapKey: nonce + AES-GCM(wrapKey, nonce, GS, aad=cid+epBE16+did).
        val nonce = c.fromHex("")
        // The AAD binds the channel id, epoch 7 as a 16-bit big-endian value, and the device id,
        // so a wrap for one device or epoch cannot be opened under another.
        val aad = cid + c.be16(7) + didB
        val wrap = nonce + c.aesGcmSeal(wk, nonce, gs, aad)
        chk("wrap_b64[$did]", c.toHex(wrap), c.toHex(c.b64decode(wrapB64)))
    }
    println("== wrap (from given shared_secret) ==")
    wrapCheck("ANDROID-AAAA1111",
        "",
        "",
        "")
    wrapCheck("ios-BBBB2222",
        "",
        "",
        "")

    // ---- key_offer signed-message bytes ----------------------------------------------
    println("== key_offer signed message (§3.1, sort=raw UTF-8) ==")
    val iid = "ANDROID-AAAA1111".toByteArray()
    val kid = "ios-BBBB2222".toByteArray()
    // Entries are ordered by raw UTF-8 bytes: "ANDROID…" comes before "ios…" because 'A' (0x41)
    // sorts below 'i' (0x69).
    val sm = cid + c.be16(7) + c.b64decode("") +
        (iid + c.b64decode("")) +
        (kid + c.b64decode(""))
    chk("sig_msg", c.toHex(sm),
        "")

    // ---- media frame construction (from the given media key) -------------------------
    println("== media frame ==")
    val senderShort = c.senderShort("ANDROID-AAAA1111".toByteArray())
    chk("senderShort", c.toHex(senderShort), "")
    val ke = c.fromHex("")
    val pt = c.fromHex("")
    val framed = c.sealMedia(ke, senderShort, 1L, 7, pt)
    chk("seal media frame_hex", c.toHex(framed),
        "")
    val opened = c.openMedia(ke, c.fromHex(""))
    // A failed open returns null, which is shown as the text "null" so it registers as a failed
    // check instead of throwing.
    chk("open media -> plaintext", opened?.let { c.toHex(it) } ?: "null",
        "")

    // ---- Ed25519 verify of the vector's ik_sigs
    println("== Ed25519 verify of vector ik_sigs ==")
    chkb("ik_sig verify[ANDROID]",
        c.ed25519Verify(c.b64decode(""),
            c.b64decode(""),
            c.b64decode("")))
    chkb("ik_sig verify[ios]",
        c.ed25519Verify(c.b64decode(""),
            c.b64decode(""),
            c.b64decode("")))

    // ---- round-trip with freshly generated keys ---------------------------------------
    println("== round-trip (real generated keys: X25519 agree + Ed25519 sig + media) ==")
    val ikApub = c.x25519Generate().second
    val (skA, ikA) = c.ed25519Generate()           // distributor identity sign key
    val ikSig = c.ed25519Sign(skA, ikApub)
    chkb("self ik_sig signs+verifies", c.ed25519Verify(ikA, ikApub, ikSig))
    val (ikB, ikBpub) = c.x25519Generate()         // recipient identity X25519
    val (epPriv, epPub) = c.x25519Generate()       // ephemeral (distributor)
    // Wrap uses the ephemeral private key with B's public key, and unwrap uses B's private key
    // with the ephemeral public key, so both sides reach the same X25519 shared secret.
    val wrapToB = c.wrap(gs, epPriv, ikBpub, cid, 7, "ios-BBBB2222".toByteArray(), c.fromHex(""))
    val unwrapped = c.unwrap(wrapToB, ikB, epPub, cid, 7, "ios-BBBB2222".toByteArray())
    chk("wrap -> unwrap = GS", unwrapped?.let { c.toHex(it) } ?: "null", "")
    // media round-trip
    val mk = c.mediaKey(gs, cid, 7)
    // The counter value is 0x2A, which is 42.
    val f2 = c.sealMedia(mk, c.senderShort("X".toByteArray()), 0x2AL, 7, pt)
    val o2 = c.openMedia(c.mediaKey(gs, cid, 7), f2)
    chk("media seal -> open round-trip", o2?.let { c.toHex(it) } ?: "null", "")

    // The success mark prints only when every counted check passed.
    println("\n  ${pass}/${total} PASS${if (pass == total) "  ✅ PttV2Crypto BYTE-EXACT vs vectors" else "  ❌ FAIL"}")
}
