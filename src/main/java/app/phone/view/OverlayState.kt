/*
 * Holds a single shown flag, false until set.
 */
package app.phone.view

/** Whether the host shows its overlay (a sheet over the screen). */
class OverlayState {
    private var shown = false

    fun isShown(): Boolean = shown

    fun setShown(value: Boolean) {
        shown = value
    }
}
