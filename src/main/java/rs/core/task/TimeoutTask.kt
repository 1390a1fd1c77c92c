/*
 * Races the wrapped task's finish against a timer. Whichever comes first calls stopWaiting, which
 * stops the timer and detaches both listeners so the other side can no longer finish this task.
 * The task's cancel or error is passed on as this task's own; the timer's tick finishes with
 * success.
 */
package rs.core.task

import rs.core.event.EventListener
import time.Timer

/**
 * Starts [task] and finishes with it, or gives up waiting after [timeoutMs] and finishes with
 * success while [task] goes on running on its own.
 */
class TimeoutTask(timeoutMs: Long, private val task: Task) : Task() {
    private val timer = Timer(timeoutMs)
    private val timerListener = EventListener<Timer> {
        stopWaiting()
        done()
    }
    private val taskFinish: (TaskEvent) -> Unit = { e -> onTaskFinish(e.task) }

    override fun doStart() {
        task.onFinishSignal.add(taskFinish)
        timer.onTick.addListener(timerListener)
        timer.start()
        task.start()
    }

    private fun onTaskFinish(t: Task) {
        stopWaiting()
        val error = t.error
        when {
            t.isCancelled -> cancel()
            error != null -> errorFinish(error)
            else -> done()
        }
    }

    private fun stopWaiting() {
        timer.stop()
        timer.onTick.removeListener(timerListener)
        task.onFinishSignal.remove(taskFinish)
    }

    override fun doCancel() {
        timer.stop()
        // Cancelling this task cancels the wrapped one only while it is running.
        if (task.isRunning) task.cancel()
    }
}
