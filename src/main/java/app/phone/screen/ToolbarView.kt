/*
 * A widget of fixed height whose width is left to the layout. It holds a link to a timeline view,
 * which is null until set after construction.
 */
package app.phone.screen

import app.ui.Widget

/** The toolbar row at the top of the screen, 48 dp high; it drives the linked timeline view. */
class ToolbarView(context: ScreenContext) : Widget() {
    private var timelineView: TimelineView? = null

    init {
        setSize(0f, context.dp(48f))
    }

    fun getTimelineView(): TimelineView? = timelineView

    fun setTimelineView(value: TimelineView) {
        timelineView = value
    }
}
