/*
 * Keeps actors in a list and in the landscape view together: addActor puts an actor in both,
 * removeActor takes it off the view only if the list held it, and dispose disposes every actor.
 */
package yo.lib.mp.gl.landscape.arena

import app.path.LocationGraph
import landscape.Landscape
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.spine.RsSpineManager
import spots.SpotLayout
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/** Where a landscape's actors live: actors added here are shown in the landscape view. */
open class Arena(val landscape: Landscape) {
    private val actors = ArrayList<LandscapeActor>()
    val spineManager = RsSpineManager()

    /** The arena's path nodes. */
    val locations = LocationGraph()

    /** The spots animals stay at. */
    val levels = SpotLayout()

    /**
     * Unset until setMap; getMap throws IllegalStateException before that.
     */
    private var map: Any? = null

    /** The level map of the landscape kind (for the village, app.map.VillageLevelMap). */
    fun getMap(): Any = checkNotNull(map) { "Arena has no map" }

    fun setMap(value: Any) {
        map = value
    }

    /** The layer that holds the actors. */
    fun contentLayer(): DisplayObjectContainer = landscape.view

    /**
     * The live list, read-only to callers; later adds and removes show through.
     */
    fun getActors(): List<LandscapeActor> = actors

    fun addActor(actor: LandscapeActor) {
        actors.add(actor)
        landscape.view.addChild(actor)
    }

    fun removeActor(actor: LandscapeActor) {
        if (!actors.remove(actor)) return
        actor.removeFromParent()
    }

    fun dispose() {
        // Iterates over a copy, so an actor leaving the arena while it disposes does not upset the
        // loop.
        for (actor in actors.toList()) actor.dispose()
        actors.clear()
    }
}
