package color

/** Colour transforms: 4 multipliers (r, g, b, a) then 4 offsets. */
object ColorTransforms {
    @JvmStatic
    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    /** local applied after parent: multipliers multiply, offsets go through local's multipliers. */
    @JvmStatic
    fun combine(local: FloatArray, parent: FloatArray, out: FloatArray?): FloatArray {
        val r = out ?: create()
        for (i in 0 until 4) {
            val m = local[i] * parent[i]
            val o = local[i] * parent[i + 4] + local[i + 4]
            r[i] = m
            r[i + 4] = o
        }
        return r
    }

    /** Makes [ct] paint a solid [color] (0xRRGGBB) at [alpha]. */
    @JvmStatic
    fun setColor(ct: FloatArray, color: Int, alpha: Float) {
        for (i in 0 until 3) {
            ct[i] = 0f
            ct[i + 4] = ((color shr (16 - 8 * i)) and 255) / 255f
        }
        ct[3] = alpha
        ct[7] = 0f
    }
}
