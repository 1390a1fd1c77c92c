/*
 * onStart hands the script the actor and an end callback, and each update is forwarded to the
 * script. The callback settles this task's state before calling onEnd, so onEnd sees it finished
 * or failed.
 */
package flow

import app.scripting.Script
import app.task.Task

/**
 * Runs [script] on the task's actor, inside the running script, and finishes when it ends;
 * cancelled and failed when the script was cancelled. [onEnd] hears when it ends.
 */
class ScriptTask(val script: Script) : Task() {
    var onEnd: ((ScriptTask) -> Unit)? = null

    override fun onStart() {
        script.start(actor()) {
            if (it.isCancelled) {
                cancel()
                fail()
            } else {
                finish()
            }
            onEnd?.invoke(this)
        }
    }

    override fun onUpdate(dt: Float) {
        script.update(dt)
    }

    override fun describe(): String = "script(${script.name})"
}
