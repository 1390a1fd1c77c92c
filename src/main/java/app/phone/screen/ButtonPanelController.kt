/*
 * Creates the button panel view from the screen's context and disposes it when asked.
 */
package app.phone.screen

/** The screen's button panel. */
class ButtonPanelController(screen: AppScreen) : ScreenController(screen) {
    private val view = ButtonPanelView(screen.getContext())

    fun getView(): ButtonPanelView = view

    fun dispose() {
        view.dispose()
    }
}
