package app.grandpa

import yo.lib.mp.gl.landscape.arena.Arena
import app.core.ArenaActor

/**
 * Attaches to the stage's content layer. The arena is only handed on to ArenaActor.
 */
class WaterSplash(arena: Arena) : ArenaActor(arena) {
    init {
        name = "water_splash"
        baseName = "grandpa"
        idleName = "grandpa"
        skeletonName = "water_splash.skel"
        poseAnimation = "animation"
        scale = 0.23437499f
    }

    override fun attach() {
        stage().contentLayer().addChild(this)
    }

    companion object {
    }
}
