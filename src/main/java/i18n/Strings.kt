/*
 * translate returns its argument unchanged, for any text.
 */
package i18n

/** Texts are keyed by their English form; the app ships English only, so a key reads as itself. */
object Strings {
    @JvmStatic
    fun translate(en: String): String = en
}
