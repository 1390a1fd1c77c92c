/*
 * Creates a background widget that starts invisible; showing it is left to callers.
 */
package app.phone.screen

import app.ui.Widget

/** The photo background shown in the side bar; hidden until a photo is shown. */
class BackgroundImageView(context: ScreenContext) : Widget() {
    init {
        isVisible = false
    }
}
