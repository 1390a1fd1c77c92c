/*
 * Creates a timeline view from the context and disposes of it on dispose.
 */
package app.phone.screen

/** The screen's timeline. */
class TimelineController(context: ScreenContext) {
    private val view = TimelineView(context)

    fun getView(): TimelineView = view

    fun dispose() {
        view.dispose()
    }
}
