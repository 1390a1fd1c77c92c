/*
 * Base for screen parts; it only keeps the screen it was made for.
 */
package app.phone.screen

/** Drives a part of a screen; [getContainer] is the screen it lives in. */
open class ScreenController(private val container: BaseScreen) {
    fun getContainer(): BaseScreen = container
}
