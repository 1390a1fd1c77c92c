/*
 * getCoords returns the held array itself, so writing to it moves the point.
 */
package math

/** A 2-D point, e.g. where a press started, in stage coordinates. */
class PressPoint(x: Float = 0f, y: Float = 0f) {
    private val coords = floatArrayOf(x, y)

    fun getCoords(): FloatArray = coords
}
