/*
 * Cuts a sub-texture into nine sub-textures around a centre rectangle. The grid is copied and
 * divided by the base texture's resolution. The pieces are then laid out inside the sub-texture's
 * frame, with column widths of gridX, gridW and whatever width remains, and row heights of gridY,
 * gridH and whatever height remains.
 */
package app.texture

import app.math.Rectangle
import rs.lib.mp.pixi.SubTexture

class NineGridSlices(subTexture: SubTexture, sourceGrid: Rectangle) {
    val subTexture: SubTexture
    private var grid: Rectangle
    /**
     * Holds the resolution-scaled grid, not the values passed in, because grid is pointed at this
     * copy before the division; the caller's rectangle is left as it was.
     */
    val gridCopy: Rectangle

    val topLeft: SubTexture
    val topCenter: SubTexture
    val topRight: SubTexture

    val middleLeft: SubTexture
    val middleCenter: SubTexture
    val middleRight: SubTexture

    val bottomLeft: SubTexture
    val bottomCenter: SubTexture
    val bottomRight: SubTexture

    init {
        this.subTexture = subTexture
        this.grid = sourceGrid
        gridCopy = Rectangle(this.grid.x, this.grid.y, this.grid.width, this.grid.height)
        grid = gridCopy
        // Example: a grid x of 20 at resolution 2 becomes 10.
        val scale = subTexture.baseTexture.resolution
        grid.x = grid.x / scale
        grid.y = grid.y / scale
        grid.width = grid.width / scale
        grid.height = grid.height / scale

        val frame = subTexture.rect
        val texture = subTexture.baseTexture
        val x = frame.x
        val y = frame.y
        val w = frame.width
        val h = frame.height

        val gridX = grid.x
        val gridY = grid.y
        val gridW = grid.width
        val gridH = grid.height

        topLeft = SubTexture(texture, Rectangle(x, y, gridX, gridY))
        topCenter = SubTexture(texture, Rectangle(x + gridX, y, gridW, gridY))
        // The right column takes the leftover width: a frame width of 100, gridX 10 and gridW 60
        // give a width of 30, starting at x + 70.
        topRight = SubTexture(texture, Rectangle(x + gridX + gridW, y, w - (gridX + gridW), gridY))

        middleLeft = SubTexture(texture, Rectangle(x, y + gridY, gridX, gridH))
        middleCenter = SubTexture(texture, Rectangle(x + gridX, y + gridY, gridW, gridH))
        middleRight = SubTexture(texture, Rectangle(x + gridX + gridW, y + gridY, w - (gridX + gridW), gridH))

        // The bottom row takes the leftover height in the same way as the right column.
        bottomLeft = SubTexture(texture, Rectangle(x, y + gridY + gridH, gridX, h - (gridY + gridH)))
        bottomCenter = SubTexture(texture, Rectangle(x + gridX, y + gridY + gridH, gridW, h - (gridY + gridH)))
        bottomRight = SubTexture(texture, Rectangle(x + gridX + gridW, y + gridY + gridH, w - (gridX + gridW), h - (gridY + gridH)))
    }
}
