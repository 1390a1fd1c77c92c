package flow

import app.scripting.Script
import app.task.Task

/** Runs [script] on the task's actor, inside the running script, and finishes when it ends; failed when it was cancelled. */
class ScriptTask(val script: Script) : Task() {
    override fun onStart() {
        script.start(actor()) {
            if (it.isCancelled) fail() else finish()
        }
    }

    override fun onUpdate(dt: Float) {
        script.update(dt)
    }

    override fun describe(): String = "script(${script.name})"
}
