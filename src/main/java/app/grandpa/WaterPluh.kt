package app.grandpa

import app.actor.Arena
import app.actor.SpineActor

/**
 * Attaches to the stage's content layer. The arena is only handed on to SpineActor.
 */
class WaterPluh(arena: Arena) : SpineActor(arena) {
    init {
        name = "water_pluh"
        baseName = "grandpa"
        idleName = "grandpa"
        slotNames = arrayOf("water_pluh.skel")
        poseAnimation = "animation"
        scale = 0.78124994f
    }

    override fun attach() {
        stage().contentLayer().addChild(this)
    }

    companion object {
    }
}
