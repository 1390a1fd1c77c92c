/*
 * Maps a dpi step index from 0 to 5 to its density scale and its folder name.
 */
package rs.lib.mp.pixi

/** The density steps (Android buckets) indexed by the dpi step index; prefixes are art folders. */
object DpiScales {
    private val names = arrayOf("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi")

    val scales = floatArrayOf(0.75f, 1f, 1.5f, 2f, 3f, 4f)

    fun prefixes(): Array<String> = names

    /**
     * An index outside 0..5 throws. For example, step 3 gives 2f and is named xhdpi.
     */
    fun scaleFor(dpi: Int): Float = scales[dpi]

    fun dpiName(dpi: Int): String = names[dpi]
}
