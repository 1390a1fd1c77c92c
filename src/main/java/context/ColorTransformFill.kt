/*
 * Fills an 8-float transform, four multipliers then four offsets; non-light layers go to
 * ContextColors.applyColor with depth distance × AIR_RANGE, e.g. 0.5 gives 1000.
 */
package context

/**
 * Fills [ct] with the context's colour transform at [distance] (a fraction of the camera's far
 * plane): the "light" layer takes the light colour alone; other layers are also faded into the
 * air with distance.
 */
fun LandscapeContext.fillColorTransform(ct: FloatArray, distance: Float, layer: String = "ambient") {
    if (layer == "light") {
        val c = light.color
        ct[0] = (c shr 16 and 0xff) / 255f
        ct[1] = (c shr 8 and 0xff) / 255f
        ct[2] = (c and 0xff) / 255f
        ct[3] = 1f
        for (i in 4 until 8) ct[i] = 0f
        return
    }
    ContextColors.applyColor(this, ct, distance * AIR_RANGE, layer)
    // applyColor leaves alpha alone, so multiplier 1 and offset 0 keep it opaque.
    ct[3] = 1f
    ct[7] = 0f
}

/** World depth of the far plane's fraction 1 for air perspective. */
private const val AIR_RANGE = 2000f
