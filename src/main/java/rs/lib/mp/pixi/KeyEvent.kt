/*
 * Carries one key press to handlers, which mark it consumed, and sorts key codes for focus
 * navigation.
 */
package rs.lib.mp.pixi

/** A key press with its Android key code; a handler that uses it sets [consumed]. */
class KeyEvent(private val keyCode: Int) {
    /**
     * Starts false and stays set once a handler has used the event.
     */
    var consumed = false

    fun getKeyCode(): Int = keyCode

    companion object {
        // Android key codes: D-pad up, down, left, right and Tab
        private const val UP = 19
        private const val DOWN = 20
        private const val LEFT = 21
        private const val RIGHT = 22
        private const val TAB = 61

        /**
         * Any of these five keys moves the focus. Only up and left count as backward, so down,
         * right and Tab move it forward.
         */
        fun isNavigationKey(code: Int): Boolean = code == UP || code == DOWN || code == LEFT || code == RIGHT || code == TAB

        /** Up and left move the focus back. */
        fun isBackwardKey(code: Int): Boolean = code == UP || code == LEFT
    }
}
