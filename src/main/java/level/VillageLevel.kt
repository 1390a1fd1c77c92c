/*
 * Holds the fixed village levels, one for each spot type, and looks them up by id; level() throws
 * IllegalStateException naming the id when no level matches.
 */
package level

import spots.Spot
import script.Level

/** The cat's levels in the village. */
object VillageLevel {
    object Id {
        val BENCH = Spot.Type.BENCH
        val TREE = Spot.Type.TREE
        val BACKYARD = Spot.Type.BACKYARD
    }

    private val levels = listOf(
        Level(Id.BENCH, 300f, -150f, 150f, restX = 60f),
        Level(Id.TREE, 450f, -300f, 0f),
        Level(Id.BACKYARD, 200f, 0f, 400f),
    )

    fun levels(): List<Level> = levels

    fun level(id: Spot.Type): Level = levels.firstOrNull { it.id() == id } ?: error("No level ${id.value}")
}
