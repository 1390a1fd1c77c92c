/*
 * Splits a sub-texture into three pieces along one axis: a start piece of length size, a centre
 * piece of length extent, and an end piece that takes the rest. Both lengths are first divided by
 * the base texture's resolution. "horizontal" cuts along x and "vertical" along y. Only these two
 * values assign the lateinit pieces, and reading an unassigned lateinit property throws.
 */
package app.texture

import app.math.Rectangle
import rs.lib.mp.pixi.SubTexture

class TextureStripSlices(
    subTexture: SubTexture,
    stripSize: Float,
    stripExtent: Float,
    direction: String = "horizontal"
) {

    /**
     * Holds the length after division by the resolution, not the stripSize passed in.
     */
    var size: Float = stripSize
        private set
    private var extent: Float = stripExtent
    val direction: String

    lateinit var start: SubTexture
    lateinit var end: SubTexture
    lateinit var center: SubTexture
    var endLength: Float = 0f
        private set
    val texture: SubTexture

    init {
        this.size = stripSize
        this.extent = stripExtent
        val bt = subTexture
        // Example: a size of 20 at resolution 2 becomes 10, measured in the same units as the
        // frame.
        this.size = this.size / bt.baseTexture.resolution
        this.extent = this.extent / bt.baseTexture.resolution
        this.texture = subTexture
        this.direction = direction
        val st: SubTexture = subTexture
        var frame = st.rect
        val x = frame.x
        val y = frame.y
        val w = frame.width
        val h = frame.height
        val texture = st.baseTexture

        if (direction == "horizontal") {
            start = SubTexture(texture, Rectangle(x, y, size, h))
            center = SubTexture(texture, Rectangle(x + size, y, extent, h))
            // The end piece takes what is left: width 100, size 10, extent 30
            // gives 60, starting at x + 40.
            endLength = w - (size + extent)
            end = SubTexture(texture, Rectangle(x + size + extent, y, endLength, h))
        } else if (direction == "vertical") {
            start = SubTexture(texture, Rectangle(x, y, w, size))
            center = SubTexture(texture, Rectangle(x, y + size, w, extent))
            // Vertically, a height of 80 with size 10 and extent 30 leaves 40 for the end piece,
            // starting at y + 40.
            endLength = h - (size + extent)
            end = SubTexture(texture, Rectangle(x, y + size + extent, w, h - (size + extent)))
        }
    }

    companion object
}
