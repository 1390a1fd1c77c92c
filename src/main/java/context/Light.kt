/*
 * isDark weighs channels 0.299, 0.587, 0.114; e.g. grey 0x404040 gives about 0.25, which is dark.
 */
package context

/** The landscape's light: the ambient colour (0xRRGGBB) that lit surfaces take. */
class Light {
    var color = 0xffffff
        internal set

    /** Night or deep dusk: the light's brightness is below 0.3. */
    val isDark: Boolean
        get() = ((color shr 16 and 0xff) * 0.299f + (color shr 8 and 0xff) * 0.587f + (color and 0xff) * 0.114f) / 255f < 0.3f
}
