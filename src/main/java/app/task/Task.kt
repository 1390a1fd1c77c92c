/*
 * Base for queued steps. The script calls start, which binds the owner and then calls onStart;
 * after that, onUpdate runs each frame. Finishing only sets a flag, which the script checks after
 * each call. fail also finishes, while cancel only flags.
 */
package app.task

import app.core.ArenaActor
import app.scripting.Script
import rs.core.MpLogger

/**
 * A behaviour step run by a script's task queue: [onStart] once, then [onUpdate] each frame
 * until [finish]. The construction stack is kept in debug runs for error reports.
 */
abstract class Task {
    private var script: Script? = null
    /**
     * Captured only when MpLogger.rd is set; otherwise it is null.
     */
    private val stack: Throwable? = if (MpLogger.rd) Throwable("constructed here") else null
    var isFinished = false
        private set

    open val cmd: String
        get() = javaClass.simpleName

    /** The script that runs this task. */
    fun owner(): Script = checkNotNull(script) { "Task is not run by a script: ${describe()}" }

    fun host(): Script = owner()

    fun actor(): ArenaActor = owner().actor()

    fun context(): Script = owner()

    fun constructionStack(): Throwable? = stack

    /** A task run as a repeating cycle ends at each half or whole loop of its track. */
    open fun isLooping(): Boolean = false

    open fun onStart() {}

    open fun onUpdate(dt: Float) {}

    open fun describe(): String = cmd

    fun finish() {
        // Does not stop the running call; the script sees the flag once onStart or onUpdate
        // returns.
        isFinished = true
    }

    /** Stopped by its script's cancel before it finished. */
    var isCancelled = false
        private set
    private var failed = false

    fun isFailed(): Boolean = failed

    /** Finishes without having done its work. */
    fun fail() {
        failed = true
        finish()
    }

    internal fun cancel() {
        // A task that has already finished is not marked cancelled.
        if (!isFinished) isCancelled = true
    }

    /** Finishes once [done] answers true. */
    fun finishWhen(dt: Float, done: () -> Boolean) {
        // Checks done once per call, so it belongs in onUpdate to be checked every frame.
        if (done()) finish()
    }

    /** Finishes, after calling [onDone], once the clip on the actor's [track] has completed or gone. */
    fun waitAnimation(track: Int, dt: Float, onDone: () -> Unit) {
        // Looks up the entry on each call; a missing entry counts as done, so onDone runs and the
        // task finishes.
        val entry = actor().trackEntries[track]
        if (entry != null && !entry.isComplete()) return
        onDone()
        finish()
    }

    internal fun start(owner: Script) {
        // The owner is set before onStart, so owner() and actor() work inside it.
        script = owner
        onStart()
    }
}
