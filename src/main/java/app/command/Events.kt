/*
 * Sets the actor's step event mode from two flags and finishes at once. Alternate wins over
 * default, and neither flag turns step events off.
 */
package app.command

import app.task.Task

/** Turns on the actor's step events for a looping walk: alternate mode (grandpa, figures) or the default one. */
class Events : Task() {
    private var alternate = false
    private var default = false

    fun setAlternateMode(value: Boolean) {
        alternate = value
    }

    fun setDefaultMode(value: Boolean) {
        default = value
    }

    override fun onStart() {
        actor().stepEventMode = if (alternate) 2 else if (default) 1 else 0
        finish()
    }
}
