/*
 * Reports right-to-left writing by checking the default locale's language code against a fixed
 * set, afresh on each read.
 */
package locale

import java.util.Locale

/** The current locale's traits. */
object LocaleInfo {
    private val rtlLanguages = setOf("ar", "fa", "he", "iw", "ur", "yi", "ps", "sd", "ug", "dv")

    /** The default locale's language is written right to left. */
    val isRtl: Boolean
        get() = Locale.getDefault().language in rtlLanguages
}
