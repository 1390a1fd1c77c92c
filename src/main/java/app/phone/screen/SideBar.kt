/*
 * Stacks its children vertically and resizes itself to fit them. Adding or removing a child
 * invalidates, so the next validate stacks them again.
 */
package app.phone.screen

import rs.lib.mp.gl.ui.TreeActor
import rs.lib.mp.pixi.DisplayObject
import kotlin.math.max

/** The side bar: its visible children stacked top down; a tap on it is its action. */
class SideBar : TreeActor() {
    override fun addChildAt(child: DisplayObject, index: Int) {
        super.addChildAt(child, index)
        invalidate()
    }

    override fun removeChild(child: DisplayObject) {
        super.removeChild(child)
        invalidate()
    }

    override fun doLayout() {
        var y = 0f
        var w = 0f
        for (child in children) {
            // Hidden children take no space and keep their old y.
            if (!child.isVisible) continue
            child.y = y
            y += child.height
            w = max(w, child.width)
        }
        // The width is that of the widest visible child and the height is the sum: children of
        // 100x40 and 80x60 give 100x100.
        setSize(w, y)
    }
}
