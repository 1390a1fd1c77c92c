/*
 * Makes a square menu button under a screen controller; a tap opens the header's main menu, in
 * style 1 or 2 according to Options.
 */
package app.phone.screen

import settings.Options

/** The menu button, 48 dp square: a tap opens the header's main menu (style 1 iOS, 2 plain). */
class MenuController(screen: AppScreen) : ScreenController(screen) {
    private val button = ScreenButton(this) {
        // The header model is looked up at tap time, so it only has to be set before the first
        // tap.
        screen.getContext().getHeaderModel().getMainMenu().open(if (Options.isIosStyle()) 1 else 2)
    }

    init {
        val size = screen.getContext().dp(48f)
        button.setSize(size, size)
    }

    fun getButton(): ScreenButton = button

    fun dispose() {
        button.dispose()
    }
}
