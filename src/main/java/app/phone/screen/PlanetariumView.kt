/*
 * A widget whose update lays out its content at once through validate.
 */
package app.phone.screen

import app.ui.Widget

/** The sky map of a moment that is not live. */
class PlanetariumView : Widget() {
    fun update() {
        validate()
    }
}
