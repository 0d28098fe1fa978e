/*
 * Maps the configuration's first locale to one of four UI language codes, and falls back to
 * Hebrew.
 */
package il.lansafen.moked

import android.content.Context

/** The UI language, from the configuration's locale. */
object LocaleHelper {
    private val SUPPORTED = setOf("he", "en", "ar", "ru")

    /** The app follows the system language, so the context is used as it is. */
    fun wrap(ctx: Context): Context = ctx

    /** "he", "en", "ar" or "ru"; the old code "iw" reads as "he", anything else as "he". */
    fun effectiveLang(ctx: Context): String {
        // Only the first locale in the list is checked, so a second preferred language never
        // applies.
        val lang = ctx.resources.configuration.locales[0].language
        return if (lang == "iw") "he" else lang.takeIf { it in SUPPORTED } ?: "he"
    }
}
