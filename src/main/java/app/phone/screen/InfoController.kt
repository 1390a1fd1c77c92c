/*
 * Keeps the info button's x in step with its state: every setter reruns updateX, so the view
 * always sits at the x for the current state.
 */
package app.phone.screen

import app.ui.Widget

/** The info button, 48 dp square: shown at its shown x while active, else at its hidden x. */
class InfoController(screen: AppScreen) : ScreenController(screen) {
    private val view = Widget().apply { setName("info") }
    private var active = false
    private var shownX = 0
    private var hiddenX = 0

    init {
        val size = screen.getContext().dp(48f)
        view.setSize(size, size)
    }

    fun getView(): Widget = view

    fun isActive(): Boolean = active

    fun setActive(value: Boolean) {
        active = value
        updateX()
    }

    fun setShownX(value: Int) {
        shownX = value
        updateX()
    }

    fun setHiddenX(value: Int) {
        hiddenX = value
        updateX()
    }

    private fun updateX() {
        // With active true and a shown x of 100, the view sits at 100; deactivating moves it to
        // the hidden x.
        view.x = (if (active) shownX else hiddenX).toFloat()
    }

    fun dispose() {
        view.dispose()
    }
}
