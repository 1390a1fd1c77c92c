/*
 * Plays the idle clip at start; canStart requires the season id "winter" and a visible cat at the
 * moment it is called.
 */
package app.demo.cat

import app.scripting.Script

/** The cat plays in the snow. */
class WinterPlayScript : Script("winterPlay") {
    override fun doStart() {
        playAnimation("idle/default")
    }

    companion object {
        /** In winter, for a cat that is shown. */
        fun canStart(cat: Cat): Boolean = cat.context.season.id == "winter" && cat.isVisible
    }
}
