/*
 * Sets the owning script's busy flag and finishes at once.
 */
package app.command

import app.task.Task

/** Marks the script busy (on) or free (off) around a creature's walk. */
class ToggleTask(private val on: Boolean) : Task() {
    override fun onStart() {
        owner().setBusy(on)
        finish()
    }

    override fun describe(): String = "toggle($on)"
}
