package util

object MathUtil {
    /** Maps [v] linearly from inMin..inMax to outMin..outMax (not clamped). */
    @JvmStatic
    fun map(v: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
        outMin + (v - inMin) * (outMax - outMin) / (inMax - inMin)
}
