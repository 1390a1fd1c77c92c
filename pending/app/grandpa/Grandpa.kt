// Temporary compile shell (see pending/app/village/human/HumanActor.kt): grandpa is a HumanActor
// (issue 6 jobs 4-5). Delete with that folder.
package app.grandpa

import app.village.human.HumanActor
import yo.lib.mp.gl.landscape.arena.Arena

abstract class Grandpa(arena: Arena) : HumanActor(arena) {
    abstract fun flipHandTrack()

    /** He is free to run the action [name] now. */
    abstract fun canRun(name: String): Boolean
}
