/*
 * An arena actor for the UFO bone prop, using the ufo_bone.skel skeleton with the default pose at
 * small scale.
 */
package village.dog

import yo.lib.mp.gl.landscape.arena.Arena
import app.core.ArenaActor

class UfoBone(arena: Arena) : ArenaActor(arena) {
    init {
        name = "ufo_bone"
        baseName = "dog"
        idleName = "dog"
        skeletonName = "ufo_bone.skel"
        poseAnimation = "default"
        setScale(0.06f)
    }

    companion object
}
