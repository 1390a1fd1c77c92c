package app.grandpa

import app.command.Village
import app.math.Vector2

/** A village whose arena has the locations grandpa's activities use (x = 10 × id), and a grandpa standing at home. */
class Yard {
    val village = Village()
    val arena = village.arena

    init {
        for (id in listOf(0, 1, 2, 3, 5, 8, 9, 18, 23, 34)) arena.locations.add(id, Vector2(id * 10f, 0f))
    }

    fun grandpa(): Grandpa {
        val grandpa = Grandpa(arena)
        arena.addActor(grandpa)
        grandpa.loadAsync()
        village.frames(2)
        check(grandpa.isLoaded)
        grandpa.activate()
        return grandpa
    }

    /** Runs [activity] on a new grandpa until it ends. */
    fun run(activity: TreeActor, max: Int = 4000): Grandpa {
        val grandpa = grandpa()
        village.run(grandpa, script = activity, max = max)
        return grandpa
    }
}
