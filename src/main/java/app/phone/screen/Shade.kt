/*
 * A renderable display object whose size is set from whole pixels, converted to float for setSize.
 */
package app.phone.screen

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Renderable

/** A shade band (the landscape's bottom shade), drawn in its colour transform. */
class Shade : DisplayObject(), Renderable {
    init {
        isRenderable = true
    }

    fun resize(width: Int, height: Int) {
        setSize(width.toFloat(), height.toFloat())
    }
}
