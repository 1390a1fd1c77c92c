package village.dog

import creature.Arena
import creature.SpineActor

/**
 * UFO bone prop drawn with the dog base and idle names.
 */
class UfoBone(arena: Arena) : SpineActor(arena) {
    init {
        name = "ufo_bone"
        baseName = "dog"
        idleName = "dog"
        slotNames = arrayOf("ufo_bone.skel")
        poseAnimation = "default"
        setScale(0.06f)
    }

    companion object
}
