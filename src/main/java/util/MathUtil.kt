/*
 * Float interpolation helpers and a trapezoid area for press points.
 */
package util

import math.PressPoint

/**
 * map(5, 0, 10, 100, 200) is 100 + 5 * 100 / 10 = 150; normalize(25, 10, 20) is 1.5, clamped to 1.
 */
object MathUtil {
    /** Maps [v] linearly from inMin..inMax to outMin..outMax (not clamped). */
    @JvmStatic
    fun map(v: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
        outMin + (v - inMin) * (outMax - outMin) / (inMax - inMin)

    /** Where [v] lies between [from] and [to], clamped to 0..1. */
    @JvmStatic
    fun normalize(v: Float, from: Float, to: Float): Float = ((v - from) / (to - from)).coerceIn(0f, 1f)

    /** The area under the segment from [a] to [b] (x, y): (x1 - x0) * (y0 + y1) / 2. */
    @JvmStatic
    fun segmentArea(a: PressPoint, b: PressPoint): Float {
        val p = a.getCoords()
        val q = b.getCoords()
        // Signed: the area is negative when b lies left of a; a at (0, 2) and b at (4, 6) give 4 *
        // 8 / 2 = 16.
        return (q[0] - p[0]) * (p[1] + q[1]) / 2f
    }
}
