/*
 * A renderable display object holding a line's two end points and its thickness; each setter swaps
 * in the new value.
 */
package app.phone.screen

import math.PressPoint
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Renderable

/** A straight line from [getStart] to [getEnd] of the set thickness, in its colour. */
class LineShape : DisplayObject(), Renderable {
    private var start = PressPoint()
    private var end = PressPoint()
    /**
     * A new line is one pixel thick until setThickness is called.
     */
    private var thickness = 1f

    init {
        isRenderable = true
    }

    fun getStart(): PressPoint = start

    fun setStart(value: PressPoint) {
        start = value
    }

    fun getEnd(): PressPoint = end

    fun setEnd(value: PressPoint) {
        end = value
    }

    fun getThickness(): Float = thickness

    fun setThickness(value: Float) {
        thickness = value
    }
}
