/*
 * Samples a piecewise-linear depth profile over x for walking actors.
 */
package app.motion

/** The walkable surface: its depth z along x, linear between points (x ascending), flat past the ends. */
class Terrain(private val xs: FloatArray, private val zs: FloatArray) {
    init {
        require(xs.size == zs.size && xs.isNotEmpty())
    }

    fun baseZ(): Float = zs[0]

    fun heightAt(x: Float): Float {
        if (x <= xs[0]) return zs[0]
        for (i in 1 until xs.size) {
            // Reaching index i means x > xs[i - 1], so equal neighbours are skipped; for xs [0,
            // 10] and zs [2, 4], x 5 gives 3.
            if (x <= xs[i]) return zs[i - 1] + (zs[i] - zs[i - 1]) * (x - xs[i - 1]) / (xs[i] - xs[i - 1])
        }
        return zs[zs.size - 1]
    }
}
