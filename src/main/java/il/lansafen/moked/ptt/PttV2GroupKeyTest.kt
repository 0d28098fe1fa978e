package il.lansafen.moked.ptt

/**
 * Standalone JVM test for PttV2GroupKey: a self-contained main() with
 * explicit assertions.
 */

private var passCount = 0
private var totalCount = 0
private fun logCheck(name: String, cond: Boolean) {
    totalCount++
    if (cond) {
        passCount++
        println("  [PASS] $name")
    } else {
        println("  [FAIL] $name")
    }
}

private fun bytesEqual(a: ByteArray?, b: ByteArray?): Boolean =
    a != null && b != null && a.contentEquals(b)

fun main() {
    // Two peers, each identity + a directory they treat the other as a member of.
    val a = PttV2Identity.generate()
    val b = PttV2Identity.generate()
    // Deterministic ids so "smallest memberId" election is predictable.
    val idA = "ANDROID-AAAA1111"
    val idB = ""
    val A = PttV2GroupKey(selfMemberId = idA, groupId = "alpha-operational", identity = a)
    val B = PttV2GroupKey(selfMemberId = idB, groupId = "alpha-operational", identity = b)
    A.members = mapOf(idB to Pair(b.ikPub, b.skPub))
    B.members = mapOf(idA to Pair(a.ikPub, a.skPub))

    println("== election ==")
    logCheck("A is rekeyer (smallest)", A.amIRekeyer())
    logCheck("B is not rekeyer", !B.amIRekeyer())

    println("== key_offer round-trip -> same K_e ==")
    var offer: Map<String, Any?>? = null
    A.send = { offer = it }
    B.send = { /* swallow */ }
    A.rekey()
    logCheck("offer captured", offer != null)
    logCheck("offer type = key_offer", offer?.get("type") == "key_offer")
    logCheck("B processes A's offer", B.processKeyOffer(offer!!))
    logCheck("epochs match 0/0", A.currentEpoch == 0 && B.currentEpoch == 0)

    println("== media TX/RX both ways (proves same K_e) ==")
    val pt1 = byteArrayOf()
    val f1 = A.sealForTx(pt1)!!
    logCheck("A->B media round-trip", bytesEqual(B.openRx(f1), pt1))
    // replay of same frame must be dropped
    logCheck("replay of same frame dropped", B.openRx(f1) == null)
    val pt2 = byteArrayOf()
    val f2 = B.sealForTx(pt2)!!
    logCheck("B->A media round-trip", bytesEqual(A.openRx(f2), pt2))

    println("== tamper reject ==")
    val tampered = f1.copyOf()
    tampered[tampered.size - 1] = (tampered[tampered.size - 1].toInt() xor 0xFF).toByte()
    logCheck("tampered frame rejected", B.openRx(tampered) == null)

    println("== rekey on member join (forward-secrecy boundary) ==")
    val c = PttV2Identity.generate()
    val idC = ""
    offer = null
    // A learns of C joining -> rekeys (epoch 0 -> 1) and emits a fresh offer
    A.onMemberJoined(idC, c.ikPub, c.skPub)
    logCheck("epoch bumped to 1 on join", A.currentEpoch == 1)
    logCheck("new key_offer emitted on join", offer != null)
    val ok = B.processKeyOffer(offer!!)
    logCheck("B adopts epoch 1", ok)
    val f3 = A.sealForTx(byteArrayOf())!!
    logCheck("A->B works on epoch 1", bytesEqual(B.openRx(f3), byteArrayOf()))

    println("== key_request -> targeted offer ==")
    val C = PttV2GroupKey(idC, "alpha-operational", c)
    C.members = mapOf(idA to Pair(a.ikPub, a.skPub), idB to Pair(b.ikPub, b.skPub))
    A.members = mapOf(idB to Pair(b.ikPub, b.skPub), idC to Pair(c.ikPub, c.skPub))
    var targeted: Map<String, Any?>? = null
    A.send = { targeted = it }
    val epoch = A.currentEpoch
    A.processKeyRequest(mapOf("from" to idC, "epoch" to epoch as Any))
    logCheck("A answered key_request with offer", targeted != null && targeted!!["type"] == "key_offer")
    logCheck("C adopts targeted offer", C.processKeyOffer(targeted!!))
    val f4 = A.sealForTx(byteArrayOf())!!
    logCheck("A->C after key_request", bytesEqual(C.openRx(f4), byteArrayOf()))

    // ---------------------------------------------------------------------
    // CONVERGENCE ROBUSTNESS: a client that minted its own epoch while alone
    // must yield it once it learns of the group's rekeyer, and converge onto
    // ONE epoch instead of splitting.
    // ---------------------------------------------------------------------
    println("== CONVERGENCE ROBUSTNESS (iOS bug, fixed): lone self-rekeyer meets smaller member ==")
    // X is alone, so it self-elects and mints its OWN epoch.
    val x = PttV2Identity.generate(); val y = PttV2Identity.generate()
    val xm = ""
    val ym = ""
    val X = PttV2GroupKey(selfMemberId = xm, groupId = "", identity = x)
    val Y = PttV2GroupKey(selfMemberId = ym, groupId = "", identity = y)
    val outX = mutableListOf<Map<String, Any?>>(); val outY = mutableListOf<Map<String, Any?>>()
    X.send = { outX.add(it) }; Y.send = { outY.add(it) }
    X.rekey()                       // X self-elects, mints its OWN epoch-0 key
    logCheck("X self-rekeyer has key", X.hasKey)
    // Now each learns the other.
    X.upsertMember(ym, y.ikPub, y.skPub)
    Y.upsertMember(xm, x.ikPub, x.skPub)
    outX.clear(); outY.clear()
    // X re-runs its membership reconcile after adding Y.
    X.onMemberJoined(ym, y.ikPub, y.skPub)
    logCheck("X yielded its orphan epoch", !X.hasKey)
    logCheck("X emitted key_request", outX.any { it["type"] == "key_request" })
    // Y answers X's request with a targeted offer.
    Y.onMemberJoined(xm, x.ikPub, x.skPub)
    for (m in outX) if (m["type"] == "key_request") Y.processKeyRequest(m)
    var xAdopted = false
    for (m in outY) if (m["type"] == "key_offer" && X.processKeyOffer(m)) xAdopted = true
    logCheck("X adopted Y's epoch", xAdopted && X.hasKey)
    logCheck("X,Y same epoch", X.currentEpoch == Y.currentEpoch)
    // Media flows Y->X on the converged epoch — WITHOUT a restart/reconnect.
    val fY = Y.sealForTx(byteArrayOf(0x01, 0x42))!!
    logCheck("Y->X media flows (converged, NO restart)", bytesEqual(X.openRx(fY), byteArrayOf(0x01, 0x42)))

    val s = if (passCount == totalCount) "  ✅ PttV2GroupKey STATE MACHINE + CONVERGENCE VALIDATED"
    else "  ❌ FAIL"
    println("$passCount/$totalCount PASS$s")
}
