/*
 * Positions the effect widget: layout sets its top and width and keeps its current height.
 */
package app.phone.screen

import app.ui.Widget

/** The weather effect layer (wind...): layout gives its width and its top. */
class EffectController(context: ScreenContext) {
    private val view = Widget().apply { setName("effect") }

    fun getView(): Widget = view

    fun layout(width: Int, top: Float) {
        view.y = top
        view.setSize(width.toFloat(), view.height)
    }
}
