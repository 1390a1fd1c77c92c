/*
 * Keeps focusable objects in add order with one index into them. setActive creates or drops the
 * ring, and both activation and each key move place the ring over the focused object.
 */
package ui

import rs.lib.mp.pixi.ColorBox
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.KeyEvent

/**
 * D-pad and keyboard focus over the added objects, in the order added. Once active, a focus ring
 * is drawn in the stage's overlay around the focused object and navigation keys move the focus.
 */
class FocusManager(private val info: RendererInfo) {
    private val items = mutableListOf<DisplayObject>()
    private var active = false
    /**
     * Kept while inactive, so reactivating returns the focus to the same object.
     */
    private var index = 0
    private var ring: ColorBox? = null

    fun add(dob: DisplayObject) {
        items.add(dob)
    }

    fun isActive(): Boolean = active

    fun setActive(value: Boolean) {
        if (active == value) return
        active = value
        if (value) {
            ring = ColorBox().also { info.requireOverlay().addChild(it) }
            updateRing()
        } else {
            // Detached from whatever holds it, then dropped; the next activation makes a new ring.
            ring?.let { it.parent?.removeChild(it) }
            ring = null
        }
    }

    fun getFocused(): DisplayObject? = if (active) items.getOrNull(index) else null

    /** Moves the focus on a navigation key while active; returns whether the key was used. */
    fun onKeyEvent(e: KeyEvent): Boolean {
        if (!active || items.isEmpty() || !KeyEvent.isNavigationKey(e.getKeyCode())) return false
        val step = if (KeyEvent.isBackwardKey(e.getKeyCode())) -1 else 1
        // Adding size keeps the sum non-negative for %: with 3 items, backward from 0 gives (0 - 1
        // + 3) % 3 = 2, and forward from 2 gives 0.
        index = (index + step + items.size) % items.size
        updateRing()
        e.consumed = true
        return true
    }

    private fun updateRing() {
        val ring = ring ?: return
        val dob = items.getOrNull(index)
        // Hidden while no object is focused, as with an empty list.
        ring.isVisible = dob != null
        if (dob == null) return
        ring.x = dob.x
        ring.y = dob.y
        ring.setSize(dob.width, dob.height)
    }
}
