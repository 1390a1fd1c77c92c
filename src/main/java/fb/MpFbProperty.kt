/*
 * floatValue parses the text on each call; non-numbers throw NumberFormatException.
 */
package fb

/** A named atlas property. */
class MpFbProperty(val name: String, private val value: String) {
    fun floatValue(): Float = value.toFloat()
}
