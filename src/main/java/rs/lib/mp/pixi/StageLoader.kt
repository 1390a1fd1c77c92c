/*
 * Builds a name-to-region table once, from the atlas structure, and scales unit coordinates to
 * texture pixels. It then serves single regions, ordered frame runs and atlas properties. Frames
 * are sorted as strings, so frame_10 comes before frame_2.
 */
package rs.lib.mp.pixi

import app.math.Rectangle
import fb.MpFbProperty
import fb.MpFbTextureAtlas

/** A texture atlas: named regions of one base texture, from an fb atlas structure (units). */
open class StageLoader(val texture: BaseTexture, private val structure: MpFbTextureAtlas, val memoryHint: Int) {
    /**
     * Keeps the structure's order. When a name repeats, the last region wins.
     */
    private val regions = LinkedHashMap<String, SubTexture>()

    init {
        val ppu = texture.pixelsPerUnit
        for (r in structure.getRegions()) {
            // Units are multiplied by pixelsPerUnit. For example, x = 10 units at 2 pixels per
            // unit starts at pixel 20.
            val rect = Rectangle(r.getX().toFloat() * ppu, r.getY().toFloat() * ppu, r.getWidth().toFloat() * ppu, r.getHeight().toFloat() * ppu)
            regions[r.getName()] = SubTexture(texture, rect)
        }
    }

    /**
     * A missing name throws instead of returning null.
     */
    fun findRegion(name: String): SubTexture =
        regions[name] ?: throw IllegalArgumentException("region not found, name=$name")

    /** The regions whose name starts with [prefix], sorted by name. */
    fun createFrames(prefix: String): Array<SubTexture> =
        regions.keys.filter { it.startsWith(prefix) }.sorted().map { regions.getValue(it) }.toTypedArray()

    fun getProperty(name: String): MpFbProperty? = structure.getProperty(name)

    /** Frees the texture. */
    fun dispose() {
        // Every SubTexture handed out refers to this same texture, so freeing it frees it for all
        // of them.
        texture.dispose()
    }
}
