/*
 * Gives the banner strip a fixed dp height at creation, with width 0 until laid out, and records
 * in a flag whether start has run.
 */
package app.phone.screen

import app.ui.Widget

/** The banner strip at the bottom, 50 dp high; start() begins showing (the ads stand-in shows nothing). */
class Banner(context: ScreenContext) : Widget() {
    var isStarted = false
        private set

    init {
        setSize(0f, context.dp(50f))
    }

    fun start() {
        isStarted = true
    }
}
