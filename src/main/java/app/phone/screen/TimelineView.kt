/*
 * A widget of fixed height whose width is left to the layout, with a full-mode flag.
 */
package app.phone.screen

import app.ui.Widget

/** The time line under the toolbar, 40 dp high; full mode shows the whole day, else a part. */
class TimelineView(context: ScreenContext) : Widget() {
    private var fullMode = false

    init {
        setSize(0f, context.dp(40f))
    }

    fun isFullMode(): Boolean = fullMode

    fun setFullMode(value: Boolean) {
        // Repeated values are ignored, so only a real change of mode invalidates the layout.
        if (fullMode == value) return
        fullMode = value
        invalidate()
    }
}
