/*
 * applyColor splits each RGB channel into a multiplier (material times light, scaled by 1 - air)
 * and an offset (air colour times light, scaled by air); channel unpacks one byte of 0xRRGGBB into
 * 0..1.
 */
package context

import kotlin.math.exp

/**
 * Landscape colours: a named material colour, lit by the context's light, fading into the air
 * colour with distance (air perspective).
 */
object ContextColors {
    private val materials = mapOf(
        "ground" to 0x8a9a5b,
        "snow" to 0xf2f6ff,
    )
    private const val AIR_COLOR = 0xc8d8e8
    /** At this distance the air makes up 1 - 1/e (63%) of the colour. */
    private const val AIR_DEPTH = 2000f

    /** Fills [ct] (4 multipliers, 4 offsets) for [colorName] at [distance]; an unknown name is white. */
    @JvmStatic
    fun applyColor(context: LandscapeContext, ct: FloatArray, distance: Float, colorName: String) {
        val material = materials[colorName] ?: 0xffffff
        val light = context.light.color
        // Negative distance counts as 0, giving no air; at 2000 the air weight is about 0.63, at
        // 4000 about 0.86.
        val air = 1f - exp(-distance.coerceAtLeast(0f) / AIR_DEPTH)
        for (i in 0 until 3) {
            val shift = 16 - 8 * i
            val lit = channel(material, shift) * channel(light, shift)
            ct[i] = lit * (1 - air)
            ct[i + 4] = channel(AIR_COLOR, shift) * channel(light, shift) * air
        }
    }

    private fun channel(color: Int, shift: Int): Float = (color shr shift and 0xff) / 255f
}
