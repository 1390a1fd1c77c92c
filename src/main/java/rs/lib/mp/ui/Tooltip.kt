/*
 * A widget that sizes itself from its text and sits just below a target rectangle. The setters
 * only invalidate, and doLayout works out the size and position again. A release on the shown
 * tooltip moves state from 1 to 2 and tells the onStateChange listeners.
 */
package rs.lib.mp.ui

import app.math.Rectangle
import app.ui.Widget
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import rs.lib.mp.pixi.PointerEvent

/**
 * A text box pointing at a target rectangle (stage coordinates), placed under it. [state]: 0 not
 * shown yet, 1 shown, 2 closed by a tap on it; [onStateChange] tells each change.
 */
class Tooltip(val style: String) : Widget() {
    val onStateChange = EventDispatcher()
    /**
     * Changes only through setState, which dispatches every time, even when the value does not
     * change.
     */
    var state = 0
        private set
    var text = ""
        private set
    private var maxWidth = 0f
    private var target: Rectangle? = null

    init {
        setInteractive(true)
        // Only a release counts, and only in state 1, so a tap before show or a second tap does
        // nothing.
        onMotion.addListener(EventListener<PointerEvent> { if (it.isRelease() && state == 1) setState(2) })
    }

    private fun setState(value: Int) {
        state = value
        onStateChange.dispatch(this)
    }

    fun setMaxWidth(value: Float) {
        maxWidth = value
        invalidate()
    }

    fun setText(value: String) {
        text = value
        invalidate()
    }

    fun setTargetBounds(bounds: Rectangle) {
        target = bounds
        invalidate()
    }

    /** Laid out but not shown. */
    fun prepare() {
        isVisible = false
        invalidate()
    }

    fun show() {
        isVisible = true
        invalidate()
        // Sets state 1 on every call, so showing the tooltip again after a close lets a tap close
        // it again.
        setState(1)
    }

    override fun doDispose() {
        // Detaches from its parent before the widget's own disposal runs.
        parent?.removeChild(this)
        super.doDispose()
    }

    override fun wantHitTest(): Boolean = true

    /**
     * Local coordinates: the box runs from (0, 0) to width by height, with the right and bottom
     * edges left out.
     */
    override fun hitTest(x: Float, y: Float): Boolean = x >= 0f && y >= 0f && x < width && y < height

    override fun doLayout() {
        // Without a target nothing is sized or placed. For example, 20 letters with maxWidth 200
        // give min(200, 160 + 16) = 176 wide and 16 + 16 = 32 tall. With maxWidth still at its
        // default of 0, the width is 0.
        val target = target ?: return
        // One line of text at about half a character cell per letter, up to the max width
        setSize(minOf(maxWidth, text.length * CHAR_WIDTH + 2 * PADDING), LINE_HEIGHT + 2 * PADDING)
        // The left edge lines up with the target's left edge, and the top with the target's bottom
        // edge.
        x = target.x
        y = target.y + target.height
    }

    companion object {
        private const val CHAR_WIDTH = 8f
        private const val LINE_HEIGHT = 16f
        private const val PADDING = 8f
    }
}
