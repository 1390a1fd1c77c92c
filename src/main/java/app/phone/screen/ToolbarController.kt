/*
 * Owns the toolbar view and reaches the timeline through that view's link.
 */
package app.phone.screen

/** The screen's toolbar: its view and the timeline view linked to it. */
class ToolbarController(context: ScreenContext) {
    private val view = ToolbarView(context)

    fun getView(): ToolbarView = view

    /**
     * Throws IllegalStateException until the view has been given a timeline view.
     */
    fun getTimeline(): TimelineView = checkNotNull(view.getTimelineView()) { "no timeline view" }

    fun dispose() {
        view.dispose()
    }
}
