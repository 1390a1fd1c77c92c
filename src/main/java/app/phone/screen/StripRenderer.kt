/*
 * Adds a named colour box to the owner on creation. Each update stretches the box across the
 * owner's full width at its bottom.
 */
package app.phone.screen

import rs.lib.mp.pixi.ColorBox
import rs.lib.mp.pixi.DisplayObjectContainer

/** Draws the chimney's day strip: a band across the bottom of [owner], 4 px high. */
class StripRenderer(private val owner: DisplayObjectContainer) {
    private val strip = ColorBox().apply { setName("strip") }

    init {
        owner.addChild(strip)
    }

    fun setStripVisible(value: Boolean) {
        strip.isVisible = value
    }

    fun update() {
        strip.setSize(owner.width, STRIP_HEIGHT)
        // Call this after the owner is resized; an owner 200 px high puts the strip at y 196.
        strip.y = owner.height - STRIP_HEIGHT
    }

    companion object {
        const val STRIP_HEIGHT = 4f
    }
}
