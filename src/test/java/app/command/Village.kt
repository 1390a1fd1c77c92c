/*
 * Builds a village landscape on a stage, makes loaded actors in its arena, and drives the renderer
 * one 50 ms frame at a time until a script ends. The clock is set through Clock.heldMs when the
 * village is made, and each frame adds to Clock.offsetMs. Actors come from actor() before run() is
 * given them. dispose() releases the landscape and stage and clears heldMs.
 */
package app.command

import app.core.ArenaActor
import app.scripting.Script
import app.task.Task
import app.village.VillageLandscape
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import spots.Spot
import util.Clock
import yo.lib.mp.model.landscape.LandscapeInfo

/** A village landscape on a stage, with a grandpa-skeleton actor in its arena; frames are 50 ms. */
class Village {
    /**
     * Declared before the fields below, so it runs before the renderer and landscape are
     * initialised.
     */
    init { Clock.heldMs = System.currentTimeMillis() }
    val renderer = Renderer()
    val stage = object : Stage(renderer) {}
    val landscape = VillageLandscape(renderer, LandscapeInfo("village"), "assets://landscape/village")
    val arena = landscape.getArena()

    init {
        stage.addChild(landscape.view)
    }

    fun actor(forceUpdate: Boolean = false, skeleton: String = "grandpa", level: Spot.Type = Spot.Type.GROUND, reached: ArenaActor.() -> Boolean = { false }): ArenaActor {
        val actor = object : ArenaActor(arena) {
            override fun isForceUpdate() = forceUpdate
            override fun levelId() = level
            override fun reachedTarget() = reached()
        }
        actor.name = "walker"
        actor.baseName = skeleton
        actor.skeletonName = "$skeleton.skel"
        arena.addActor(actor)
        // Loading is asynchronous: two frames are given to it, and check fails at once if the
        // actor is still not loaded.
        actor.loadAsync()
        frames(2)
        check(actor.isLoaded)
        actor.activate()
        return actor
    }

    fun frames(n: Int) {
        repeat(n) {
            // The clock moves before each render, so 20 frames cover one second of clock time.
            Clock.offsetMs += 50
            renderer.frame(stage)
        }
    }

    /** Runs [tasks] in a script on [actor] until it ends (at most [max] frames). */
    fun run(actor: ArenaActor, vararg tasks: Task, script: Script = Script("test"), max: Int = 2000): Script {
        script.tasks().addAll(tasks)
        actor.runScript(script)
        var n = 0
        // With n++ < max, at most max frames run; check then fails if the script has still not
        // ended.
        while (script.isRunning && n++ < max) frames(1)
        check(!script.isRunning) { "script still running" }
        return script
    }

    fun dispose() {
        landscape.dispose()
        stage.dispose()
        // Clears the value that the first init block set.
        Clock.heldMs = null
    }
}
