/*
 * A mutable pair of start and end; the center of -900 to 400 is -250.
 */
package util

data class FloatRange(var start: Float, var end: Float) {
    fun center(): Float = (start + end) / 2f
}
