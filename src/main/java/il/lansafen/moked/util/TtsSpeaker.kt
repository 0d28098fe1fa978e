package il.lansafen.moked.util

import android.content.Context
import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.util.Log
import java.util.Locale

/**
 * Hebrew text-to-speech for messages.
 *
 * Off by default; enabled through a device-local setting. Speaks the Hebrew text when a
 * Hebrew language or voice is available on the engine, otherwise speaks a Latin
 * transliteration of it (see [translitHe]). Engine failures leave [speak] a silent no-op.
 */
object TtsSpeaker {

    private const val PREFS = "moked_settings"
    private const val KEY_ENABLED = "tts_enabled"

    fun isEnabled(ctx: Context): Boolean =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ENABLED, false)

    fun setEnabled(ctx: Context, on: Boolean) {
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_ENABLED, on).apply()
        // Enabling starts the engine at once, because the first speak call on a null engine only
        // starts it and drops its text.
        if (on) init(ctx)
    }

    // Google Text-to-Speech is tried first; the device default engine is the fallback.
    private const val GOOGLE_TTS = "com.google.android.tts"

    @Volatile private var tts: TextToSpeech? = null
    @Volatile private var ready = false
    @Volatile private var hebrewOk = false   // true only when a genuine Hebrew voice is applied
    @Volatile private var triedDefaultEngine = false
    private var seq = 0

    // Whole-phrase Hebrew→Latin transliterations used when no Hebrew voice is available.
    private val phraseMap = mapOf(
        "משדר" to "meshader",
        "סיום" to "siyum",
        "סוללה חלשה" to "solela khalasha",
        "ערוץ" to "erutz",
        "מבצעי" to "mivtsai",
        "כללי" to "klali",
        "חירום" to "kherum",
        "בדיקה" to "bdika",
        "כללי 2" to "klali shtaim",
        "מנהלה" to "minhala",
    )

    // Per-letter transliteration for Hebrew words not found in phraseMap.
    private val letterMap = mapOf(
        'א' to "a", 'ב' to "v", 'ג' to "g", 'ד' to "d", 'ה' to "h",
        'ו' to "o", 'ז' to "z", 'ח' to "kh", 'ט' to "t", 'י' to "y",
        'כ' to "k", 'ך' to "k", 'ל' to "l", 'מ' to "m", 'ם' to "m",
        'נ' to "n", 'ן' to "n", 'ס' to "s", 'ע' to "a", 'פ' to "f",
        'ף' to "f", 'צ' to "ts", 'ץ' to "ts", 'ק' to "k", 'ר' to "r",
        'ש' to "sh", 'ת' to "t", '־' to " ", '–' to " ",
    )

    /** Whether a Hebrew voice actually applied (else text is spoken transliterated). */
    fun hebrewAvailable(): Boolean = hebrewOk

    fun init(ctx: Context) {
        // A no-op once any engine exists, even one still initializing, so repeated calls never
        // build a second engine.
        if (tts != null) return
        val app = ctx.applicationContext
        // Pin Google TTS first; a failing engine falls back to the device default.
        buildEngine(app, GOOGLE_TTS)
    }

    private fun buildEngine(app: Context, engine: String?) {
        try {
            tts = if (engine != null) TextToSpeech(app, TextToSpeech.OnInitListener { s -> onTtsInit(app, s) }, engine)
                  else TextToSpeech(app, TextToSpeech.OnInitListener { s -> onTtsInit(app, s) })
        } catch (t: Throwable) {
            // triedDefaultEngine is shared with onTtsInit, so the device default engine is tried
            // at most once in total.
            if (engine != null && !triedDefaultEngine) {
                triedDefaultEngine = true
                tts = null
                buildEngine(app, null)
            }
        }
    }

    private fun onTtsInit(app: Context, status: Int) {
        if (status != TextToSpeech.SUCCESS) {
            // Pinned engine failed to init → fall back once to the device default engine.
            if (!triedDefaultEngine) {
                triedDefaultEngine = true
                // Releases the failed engine before it is replaced.
                try { tts?.shutdown() } catch (_: Throwable) {}
                tts = null
                buildEngine(app, null)
            }
            // If the default engine fails too, tts stays set and ready stays false, so speak stays
            // silent and init does not retry.
            return
        }
        applyHebrew()
        try {
            tts?.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
        } catch (_: Exception) {}
        // Set last, so speak only uses an engine whose language, voice and attributes are already
        // applied.
        ready = true
    }

    /** Set the Hebrew language AND voice (if the engine has one); track genuine availability. */
    private fun applyHebrew() {
        val t = tts ?: return
        var chosen: Locale? = null
        // 1) language: exact he-IL, then bare he, then the legacy iw code.
        for (cand in listOf(Locale("he", "IL"), Locale("he"), Locale("iw", "IL"), Locale("iw"))) {
            val r = try { t.isLanguageAvailable(cand) } catch (_: Exception) { TextToSpeech.LANG_NOT_SUPPORTED }
            // LANG_AVAILABLE and the higher country levels pass; missing-data and not-supported
            // results are negative.
            if (r >= TextToSpeech.LANG_AVAILABLE) {
                try { t.setLanguage(cand) } catch (_: Exception) {}
                chosen = cand
                break
            }
        }
        // 2) voice: pick an he voice explicitly — prefer an on-device (not network) one.
        try {
            val hes = t.voices?.filterNotNull()?.filter {
                val lang = it.locale?.language?.lowercase(Locale.ROOT) ?: ""
                lang == "he" || lang == "iw"
            }
            // Keys 0 and 1 give the first on-device voice, else the first network voice, or null
            // when there is no Hebrew voice.
            val v: Voice? = hes?.minByOrNull { if (it.isNetworkConnectionRequired) 1 else 0 }
            if (v != null) {
                try { t.setVoice(v) } catch (_: Exception) {}
                // A Hebrew voice alone counts as Hebrew, even when no Hebrew language was
                // accepted.
                if (chosen == null) chosen = v.locale
            }
        } catch (_: Exception) {}

        if (chosen == null) {
            hebrewOk = false
            Log.w("TTS", "no Hebrew lang/voice on this engine — install Hebrew TTS data (Settings→TTS). Using English fallback.")
            // Transliterated text is then read in the device's default language.
            try { t.setLanguage(Locale.getDefault()) } catch (_: Exception) {}
        } else {
            hebrewOk = true
            Log.i("TTS", "Hebrew TTS active: $chosen")
        }
    }

    private fun translitWord(w: String): String {
        phraseMap[w]?.let { return it }
        // Words without any character of the Hebrew block are kept as they are.
        if (w.none { it in '\u0590'..'\u05ff' }) return w
        val sb = StringBuilder()
        for (c in w) {
            when (c) {
                in '\u0591'..'\u05c7' -> {} // Hebrew diacritics (nikud/cantillation): drop
                else -> sb.append(letterMap[c] ?: c.toString())
            }
        }
        return sb.toString()
    }

    fun translitHe(s: String): String {
        // The whole trimmed text is matched first, so multi-word entries such as "כללי 2" are
        // found before the split.
        phraseMap[s.trim()]?.let { return it }
        return s.split(" ").joinToString(" ") { translitWord(it) }
    }

    /**
     * Checked on every call, so the mode follows the last applyHebrew result.
     */
    private fun render(text: String): String = if (hebrewOk) text else translitHe(text)

    /**
     * Ignores the enabled setting; otherwise works like speak.
     */
    fun speakAlways(ctx: Context, text: String) {
        if (text.isBlank()) return
        if (tts == null) { init(ctx); return }
        if (!ready) return
        try {
            val id = "moked_${++seq}"
            // QUEUE_ADD queues after current speech instead of cutting it off.
            tts?.speak(render(text), TextToSpeech.QUEUE_ADD, null, id)
        } catch (_: Exception) {}
    }

    fun speak(ctx: Context, text: String) {
        if (text.isBlank()) return
        if (!isEnabled(ctx)) return
        if (tts == null) { init(ctx); return }
        if (!ready) return
        try {
            val id = "moked_${++seq}"
            tts?.speak(render(text), TextToSpeech.QUEUE_ADD, null, id)
        } catch (_: Exception) {}
    }
}
