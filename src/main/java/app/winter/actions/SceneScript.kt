/*
 * Tracks one step across frames with flags: the delay, then check, then a single execute, then the
 * steps it waits on, which it updates itself. It finishes, and fires its then callbacks, once
 * every waited step has finished.
 */
package app.winter.actions

import animal.AnimalPose
import app.task.TaskResult
import command.ActorCommand

/**
 * A step of a winter action scene run by [ActionScenes]: it waits its delay, then asks [check]
 * (which may call [retry] to ask again next frame), then runs [execute]. It ends once the steps
 * it waits for have ended; [then] callbacks hear of it. [scheduleNext] lets the scene go on to
 * its next step meanwhile.
 */
abstract class SceneScript(val label: String = "") {
    private var delayMs = 0
    private var elapsedMs = 0L
    private var retrying = false
    private var executed = false
    var isNextScheduled = false
        private set
    private var scenes: ActionScenes? = null
    private val waits = ArrayList<Pair<SceneScript, (TaskResult) -> Unit>>()
    private val thens = ArrayList<(TaskResult) -> Unit>()
    var isFinished = false
        private set

    fun setDelay(ms: Int) {
        delayMs = ms
    }

    /** Asked once the delay has passed, before [execute]. */
    open fun check() {}

    fun retry() {
        retrying = true
    }

    protected abstract fun execute()

    fun target(): ActionTarget = scenes().target()

    fun startCommand(command: ActorCommand) = command.start(scenes().arena)

    /** Runs [step] beside this one; [callback] hears when it ends. */
    fun waitFor(step: SceneScript, callback: (TaskResult) -> Unit) {
        // Needs scenes to be set, so call it from check or execute; the child step shares the same
        // ActionScenes.
        step.scenes = scenes()
        waits.add(step to callback)
    }

    fun then(callback: (TaskResult) -> Unit) {
        thens.add(callback)
    }

    fun scheduleNext() {
        isNextScheduled = true
    }

    fun setPose(pose: AnimalPose) = target().setPose(pose)

    private fun scenes(): ActionScenes = checkNotNull(scenes) { "Step $label is not run by a scene" }

    internal fun update(scenes: ActionScenes, dtMs: Long) {
        // Stored on every update so that target, startCommand and waitFor work inside check and
        // execute.
        this.scenes = scenes
        if (isFinished) return
        // The snapshot is taken before execute, so steps added during execute first update on the
        // next frame, yet they already hold back finishing below.
        val running = waits.toList()
        if (!executed) {
            elapsedMs += dtMs
            // For example, a 500 ms delay at 16 ms frames passes on the 32nd frame: 31 × 16 = 496,
            // while 32 × 16 = 512.
            if (elapsedMs < delayMs) return
            // The flag is cleared before each check, so the step keeps retrying only while check
            // keeps calling retry.
            retrying = false
            check()
            if (retrying) return
            executed = true
            execute()
        }
        for ((step, callback) in running) {
            if (step.isFinished) continue
            step.update(scenes, dtMs)
            if (step.isFinished) callback(TaskResult(true))
        }
        // With no waits, the step finishes in the same frame it executes; every callback receives
        // a successful result.
        if (waits.all { it.first.isFinished }) {
            isFinished = true
            for (callback in thens) callback(TaskResult(true))
        }
    }
}
