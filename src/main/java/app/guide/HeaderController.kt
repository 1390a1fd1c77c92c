/*
 * Holds a screen controller's header settings: the main menu and a mode number, both fixed at
 * construction and read back through getters.
 */
package app.guide

import app.phone.screen.BaseScreen
import app.phone.screen.ScreenController
import menu.MainMenu

/** Drives the header of a screen; in [getMode] 2 the header's "more" button is hidden. */
class HeaderController(container: BaseScreen, private val mainMenu: MainMenu, private val mode: Int) :
    ScreenController(container) {
    fun getMode(): Int = mode

    fun getMainMenu(): MainMenu = mainMenu
}
