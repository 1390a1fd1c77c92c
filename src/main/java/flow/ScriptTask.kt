package flow

import app.scripting.Script
import app.task.Task

/** Runs [script] on the actor as one step; [onEnd] hears when it ends. */
class ScriptTask(private val script: Script) : Task() {
    var onEnd: ((ScriptTask) -> Unit)? = null
    var isCancelled = false
        private set

    override fun onStart() {
        script.start(actor())
        if (!script.isRunning) end()
    }

    override fun onUpdate(dt: Float) {
        script.update(dt)
        if (!script.isRunning) end()
    }

    fun cancel() {
        isCancelled = true
        script.cancel()
    }

    private fun end() {
        finish()
        onEnd?.invoke(this)
    }
}
