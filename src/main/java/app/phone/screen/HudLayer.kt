/*
 * Keeps the HUD's open flag, top offset and an optional debug frame, and asks for layout when the
 * open or debug state changes.
 */
package app.phone.screen

import app.ui.Widget
import rs.lib.mp.pixi.ColorBox

/**
 * The HUD: the layer of the screen's controls over the landscape. It is open (expanded) or
 * closed; its top offset is its top below the top inset. With debug on, a frame marks its area.
 */
class HudLayer : Widget() {
    private var open = false
    private var topOffset = 0f
    private var debugFrame: ColorBox? = null

    fun isOpen(): Boolean = open

    fun setOpen(value: Boolean) {
        // A repeated value returns early, so it causes no relayout.
        if (open == value) return
        open = value
        invalidate()
    }

    fun getTopOffset(): Float = topOffset

    fun setTopOffset(value: Float) {
        topOffset = value
    }

    fun isDebugEnabled(): Boolean = debugFrame != null

    fun setDebugEnabled(value: Boolean) {
        if (value == isDebugEnabled()) return
        // The frame is made when debug is enabled and added last, so it draws over the layer's
        // other children; disabling detaches it and drops the reference.
        debugFrame = if (value) {
            ColorBox().also {
                it.setName("hudDebug")
                it.setColor(0xFF00FF)
                it.setAlpha(0.2f)
                addChild(it)
            }
        } else {
            debugFrame?.let { removeChild(it) }
            null
        }
        invalidate()
    }

    override fun doLayout() {
        debugFrame?.setSize(width, height)
    }
}
