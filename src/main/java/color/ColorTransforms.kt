/*
 * Works on 8-float arrays, either in place or into fresh ones: create gives the identity, combine
 * chains two transforms, and the setters fill one from a 0xRRGGBB colour.
 */
package color

/** Colour transforms: 4 multipliers (r, g, b, a) then 4 offsets. */
object ColorTransforms {
    @JvmStatic
    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    /** local applied after parent: multipliers multiply, offsets go through local's multipliers. */
    @JvmStatic
    fun combine(local: FloatArray, parent: FloatArray, out: FloatArray?): FloatArray {
        // Each index pair i and i + 4 is read before it is written, so out may be local or parent
        // itself.
        val r = out ?: create()
        for (i in 0 until 4) {
            val m = local[i] * parent[i]
            // For example, local ×0.5, +0.1 over parent ×0.8, +0.2 gives ×0.4 and an offset of 0.5
            // × 0.2 + 0.1 = 0.2.
            val o = local[i] * parent[i + 4] + local[i + 4]
            r[i] = m
            r[i + 4] = o
        }
        return r
    }

    /** Linear mix of two 0xRRGGBB colours: [f] 0 gives [a], 1 gives [b]. */
    @JvmStatic
    fun mixColors(a: Int, b: Int, f: Float): Int {
        var result = 0
        for (shift in intArrayOf(16, 8, 0)) {
            val ca = (a shr shift) and 0xff
            val cb = (b shr shift) and 0xff
            // Fractions truncate: mixing 0x102030 and 0x304050 at 0.5 gives 0x203040, and any bits
            // above the low 24 are dropped.
            result = result or ((ca + (cb - ca) * f).toInt().coerceIn(0, 255) shl shift)
        }
        return result
    }

    /** A transform that tints by the colour 0xRRGGBB. */
    @JvmStatic
    fun fromTint(tint: Int): FloatArray = create().also { setColorTint(it, tint) }

    /** Sets the multipliers of [ct] to the colour 0xRRGGBB, the offsets to none. */
    @JvmStatic
    fun setColorTint(ct: FloatArray, rgb: Int) {
        // The alpha multiplier ct[3] keeps its old value.
        ct[0] = ((rgb shr 16) and 0xff) / 255f
        ct[1] = ((rgb shr 8) and 0xff) / 255f
        ct[2] = (rgb and 0xff) / 255f
        for (i in 4 until 8) ct[i] = 0f
    }

    /** Makes [ct] paint a solid [color] (0xRRGGBB) at [alpha]. */
    @JvmStatic
    fun setColor(ct: FloatArray, color: Int, alpha: Float) {
        // The shift 16 - 8i steps through red, green and blue; zero multipliers leave the offsets
        // as the whole colour.
        for (i in 0 until 3) {
            ct[i] = 0f
            ct[i + 4] = ((color shr (16 - 8 * i)) and 255) / 255f
        }
        ct[3] = alpha
        ct[7] = 0f
    }
}
