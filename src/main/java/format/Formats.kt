/*
 * Pads only to two characters: 123 stays "123", and -5 stays "-5".
 */
package format

object Formats {
    /** 7 gives "07". */
    @JvmStatic
    fun twoDigits(v: Int): String = v.toString().padStart(2, '0')
}
