/*
 * An arena actor preset with its names and skeleton, hidden when created. The building flag is
 * only stored here.
 */
package app.snowman

import app.core.ArenaActor
import yo.lib.mp.gl.landscape.arena.Arena

/** The yard's snowman prop: built in parts ("part_1".."part_3") while [isBuilding]. */
class Snowman(arena: Arena) : ArenaActor(arena) {
    private var building = false

    init {
        name = "snowman"
        baseName = "snowman"
        skeletonName = "snowman.skel"
        // Shown once built.
        isVisible = false
    }

    fun isBuilding(): Boolean = building

    fun setBuilding(value: Boolean) {
        building = value
    }
}
