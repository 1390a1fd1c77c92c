package village.dog

import creature.Arena
import creature.SpineActor

/**
 * Meat prop drawn with the dog base and idle names from meat.skel.
 */
class MeatProp(arena: Arena) : SpineActor(arena) {
    init {
        name = "meat"
        baseName = "dog"
        idleName = "dog"
        slotNames = arrayOf("meat.skel")
        poseAnimation = "run"
        setScale(0.09374999f)
    }

    companion object
}
