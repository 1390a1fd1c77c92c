/*
 * A screen controller that creates one side menu along with itself and always hands out that same
 * instance.
 */
package side

import app.phone.screen.AppScreen
import app.phone.screen.ScreenController
import app.phone.screen.SideMenu

/** Drives the screen's side menu. */
class SideController(screen: AppScreen) : ScreenController(screen) {
    private val menu = SideMenu()

    fun getMenu(): SideMenu = menu
}
