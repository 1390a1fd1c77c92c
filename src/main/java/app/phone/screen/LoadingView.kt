/*
 * A widget that starts hidden; the context it takes is not stored.
 */
package app.phone.screen

import app.ui.Widget

/** The loading progress shown in the side bar; hidden until something loads. */
class LoadingView(context: ScreenContext) : Widget() {
    init {
        isVisible = false
    }
}
