/*
 * Drives scene steps from the renderer's ticker: play queues the steps and subscribes tick, and
 * tick unsubscribes itself once both the queue and the background list are empty.
 */
package app.winter.actions

import app.grandpa.Grandpa
import yo.lib.mp.gl.landscape.arena.Arena

/**
 * Plays winter action scenes in [arena]: the steps of a scene run one after another on the
 * renderer's frames, against the scene's target (a step that schedules the next one goes on
 * beside it); [grandpa] tells which actions he can run now.
 */
class ActionScenes(val arena: Arena, val grandpa: Grandpa) {
    private val steps = ArrayDeque<SceneScript>()
    private val background = ArrayList<SceneScript>()
    private var target: ActionTarget? = null

    fun target(): ActionTarget = checkNotNull(target) { "No scene is playing" }

    fun isPlaying(): Boolean = steps.isNotEmpty() || background.isNotEmpty()

    fun play(target: ActionTarget, vararg scene: SceneScript) {
        // Only one scene can play at a time, and this check also keeps tick from being subscribed
        // twice.
        check(!isPlaying()) { "A scene is playing" }
        this.target = target
        steps.addAll(scene)
        arena.landscape.renderer.ticker.onTick.add(::tick)
    }

    private fun tick(dtMs: Long) {
        // Iterates over a copy, so finished background steps can be removed during the loop.
        for (step in background.toList()) {
            step.update(this, dtMs)
            if (step.isFinished) background.remove(step)
        }
        val step = steps.firstOrNull()
        if (step != null) {
            step.update(this, dtMs)
            // Only the front step updates each frame; the step behind it first updates on the next
            // frame.
            if (step.isFinished || step.isNextScheduled) steps.removeFirst()
            if (!step.isFinished && step.isNextScheduled) background.add(step)
        }
        if (!isPlaying()) arena.landscape.renderer.ticker.onTick.remove(::tick)
    }
}
