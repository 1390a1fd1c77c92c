/*
 * Marks itself renderable at creation; its colour and size are the ones DisplayObject holds.
 */
package rs.lib.mp.pixi

/** A solid rectangle of the set size in its colour (0xRRGGBB). */
class ColorBox : DisplayObject(), Renderable {
    init {
        isRenderable = true
    }
}
