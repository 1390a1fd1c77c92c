/*
 * An immutable colour; toArray builds a new r, g, b, a array on each call.
 */
package math

/** An r, g, b, a colour of 0..1 channels. */
class Color4(val r: Float, val g: Float, val b: Float, val a: Float) {
    fun toArray(): FloatArray = floatArrayOf(r, g, b, a)
}
