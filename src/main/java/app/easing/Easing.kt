/*
 * Holds a single cubic Bezier easing.
 */
package app.easing

/** Easing curves over t in 0..1. */
object Easing {
    /** A cubic Bezier from 0 to 1 with inner control values [a] and [b]: 0 at t = 0, 1 at t = 1. */
    fun interpolate(t: Float, a: Float, b: Float): Float {
        val u = 1f - t
        // For example, t = 0.5, a = 0 and b = 1 give 0.375 + 0.125 = 0.5.
        return 3f * u * u * t * a + 3f * u * t * t * b + t * t * t
    }
}
