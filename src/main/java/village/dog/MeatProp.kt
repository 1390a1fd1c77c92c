/*
 * An arena actor for a meat prop, using the meat.skel skeleton with the run pose at small scale.
 */
package village.dog

import yo.lib.mp.gl.landscape.arena.Arena
import app.core.ArenaActor

class MeatProp(arena: Arena) : ArenaActor(arena) {
    init {
        name = "meat"
        baseName = "dog"
        idleName = "dog"
        skeletonName = "meat.skel"
        poseAnimation = "run"
        setScale(0.09374999f)
    }

    companion object
}
