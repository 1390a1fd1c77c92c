package app.grandpa

import yo.lib.mp.gl.landscape.arena.Arena
import app.core.ArenaActor

/**
 * Attaches to the stage's content layer. The arena is only handed on to ArenaActor.
 */
class WaterPluh(arena: Arena) : ArenaActor(arena) {
    init {
        name = "water_pluh"
        baseName = "grandpa"
        idleName = "grandpa"
        skeletonName = "water_pluh.skel"
        poseAnimation = "animation"
        scale = 0.78124994f
    }

    override fun attach() {
        stage().contentLayer().addChild(this)
    }

    companion object {
    }
}
