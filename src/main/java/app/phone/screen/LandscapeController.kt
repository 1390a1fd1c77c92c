/*
 * Owns one landscape viewport, created with the controller and returned unchanged.
 */
package app.phone.screen

/** The landscape shown on the screen. */
class LandscapeController {
    private val view = LandscapeViewport()

    fun getView(): LandscapeViewport = view
}
