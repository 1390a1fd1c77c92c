/*
 * doStart hands the work to the background thread, where the builder makes the inner task; that
 * task is stored for doCancel, watched for its finish and started. The inner task's cancel, error
 * or success is passed on as this task's own.
 */
package rs.core.task

import platform.Threads

/**
 * Builds a task on [thread] and runs it there; finishes (on that thread) as the built task does.
 * A builder that throws ends this task with the error.
 */
class ThreadTask(private val thread: Threads.Background, private val build: () -> Task) : Task() {
    @Volatile
    private var task: Task? = null

    override fun doStart() {
        thread.post {
            // A task that finished before the posted block ran builds nothing.
            if (isFinished) return@post
            val t = try {
                build()
            } catch (e: Exception) {
                errorFinish(e)
                return@post
            }
            task = t
            t.onFinishSignal.add { onTaskFinish(t) }
            t.start()
        }
    }

    private fun onTaskFinish(t: Task) {
        val error = t.error
        when {
            t.isCancelled -> cancel()
            error != null -> errorFinish(error)
            else -> done()
        }
    }

    override fun doCancel() {
        task?.cancel()
    }
}
