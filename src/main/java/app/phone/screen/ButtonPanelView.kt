/*
 * Sizes the round-button panel in dp at creation; update makes any pending layout run at once.
 */
package app.phone.screen

import app.ui.Widget

/** The panel of the screen's round buttons, 144 x 48 dp. */
class ButtonPanelView(context: ScreenContext) : Widget() {
    init {
        setSize(context.dp(144f), context.dp(48f))
    }

    /** Lays the content out now. */
    fun update() {
        validate()
    }
}
