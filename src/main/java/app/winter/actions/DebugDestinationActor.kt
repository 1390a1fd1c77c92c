/*
 * Creates a landscape actor named debugDestination. Its view is a half-transparent circle of
 * radius 5, built by createView as a super-constructor argument.
 */
package app.winter.actions

import landscape.Landscape as GlLandscape
import rs.lib.mp.pixi.CircleShape
import yo.lib.mp.gl.landscape.actor.LandscapeActor

class DebugDestinationActor(landscape: GlLandscape) : LandscapeActor(landscape.view, createView()) {
    companion object {
        private fun createView(): CircleShape {
            val circle = CircleShape()
            circle.setColor(0x4e8c)
            circle.setAlpha(0.5f)
            circle.radius = 5F
            return circle
        }
    }

    init {
        name = "debugDestination"
    }
}
