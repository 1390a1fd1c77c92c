/*
 * Holds the window's top inset in float pixels and its bottom inset in whole pixels, both zero
 * until set.
 */
package app.phone.screen

/** The window's insets, px: the top one (status bar) and the bottom one (navigation bar). */
class Insets {
    private var insetTop = 0f
    private var insetBottom = 0

    fun getInsetTop(): Float = insetTop

    fun setInsetTop(value: Float) {
        insetTop = value
    }

    fun getInsetBottom(): Int = insetBottom

    fun setInsetBottom(value: Int) {
        insetBottom = value
    }
}
