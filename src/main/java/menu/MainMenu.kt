/*
 * A single-method contract for opening the main menu in a given style.
 */
package menu

/** The app's main menu, opened in style 1 (iOS) or 2 (plain). */
interface MainMenu {
    fun open(style: Int)
}
