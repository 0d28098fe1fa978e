package il.lansafen.moked.data

val Event.displayId: String
    get() = id

val Event.displayKind: String
    get() = when (kind?.lowercase()) {
        "sos" -> "SOS"
        "info" -> "מידע"
        else -> "קריאה"
    }

val Event.displayBody: String
    get() = displayBody("he")

fun Event.displayBody(lang: String): String {
    val addr = localized("addr", lang)?.takeIf { it.isNotBlank() }
    val msg = localized("message", lang)?.takeIf { it.isNotBlank() }
    // Blank parts are dropped first, so "X" and "Y" give "X · Y", and one part alone shows without
    // the separator. With neither, the result is "".
    return listOfNotNull(addr, msg).joinToString(" · ").ifBlank { msg ?: addr ?: "" }
}

val Device.pocstar_group_id: String?
    get() = groupId

val Device.pocstar_group_name: String?
    get() = groupName

val Device.ts: Double?
    get() = last_seen?.toDouble()
