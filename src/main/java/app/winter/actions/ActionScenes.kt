package app.winter.actions

import app.grandpa.Grandpa
import yo.lib.mp.gl.landscape.arena.Arena

/**
 * Plays winter action scenes in [arena]: the steps of a scene run one after another on the
 * renderer's frames, against the scene's target; [grandpa] tells which actions he can run now.
 */
class ActionScenes(val arena: Arena, val grandpa: Grandpa) {
    private val steps = ArrayDeque<SceneScript>()
    private var target: ActionTarget? = null

    fun target(): ActionTarget = checkNotNull(target) { "No scene is playing" }

    fun isPlaying(): Boolean = steps.isNotEmpty()

    fun play(target: ActionTarget, vararg scene: SceneScript) {
        check(!isPlaying()) { "A scene is playing" }
        this.target = target
        steps.addAll(scene)
        arena.landscape.renderer.ticker.onTick.add(::tick)
    }

    private fun tick(dtMs: Long) {
        val step = steps.firstOrNull() ?: return
        step.update(this, dtMs)
        if (!step.isFinished) return
        steps.removeFirst()
        if (steps.isEmpty()) arena.landscape.renderer.ticker.onTick.remove(::tick)
    }
}
