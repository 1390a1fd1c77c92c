/*
 * A widget placed at a left offset with its width capped. The cap defaults to Int.MAX_VALUE, so
 * there is no cap until setMaxWidth is called.
 */
package app.phone.screen

import app.ui.Widget
import kotlin.math.min

/** The side menu: it opens at its left offset, at most its max width wide. */
class SideMenu : Widget() {
    private var leftOffset = 0f
    private var maxWidth = Int.MAX_VALUE

    fun setLeftOffset(value: Float) {
        leftOffset = value
        x = value
    }

    fun setMaxWidth(value: Int) {
        maxWidth = value
        // A menu already wider than the cap shrinks at once; a narrower one is left as it is.
        if (width > value) setSize(value.toFloat(), height)
    }

    /** Opens the menu [width] wide, capped at the max width. */
    fun open(width: Float, height: Float) {
        // Asking for 900 px with a cap of 600 gives 600.
        setBounds(leftOffset, 0f, min(width, maxWidth.toFloat()), height)
        isVisible = true
    }
}
