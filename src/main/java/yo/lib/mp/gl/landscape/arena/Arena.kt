package yo.lib.mp.gl.landscape.arena

import landscape.Landscape
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/** Where a landscape's actors live: actors added here are shown in the landscape view. */
open class Arena(val landscape: Landscape) {
    private val actors = ArrayList<LandscapeActor>()

    fun getActors(): List<LandscapeActor> = actors

    fun addActor(actor: LandscapeActor) {
        actors.add(actor)
        landscape.view.addChild(actor.content)
        actor.doAdded()
    }

    fun removeActor(actor: LandscapeActor) {
        if (!actors.remove(actor)) return
        actor.removeFromParent()
    }

    fun dispose() {
        for (actor in actors.toList()) actor.dispose()
        actors.clear()
    }
}
