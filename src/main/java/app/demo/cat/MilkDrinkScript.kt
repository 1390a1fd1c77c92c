/*
 * Marks the milk bowl occupied as the idle clip starts. Once the clip task reports finished, it
 * empties and frees the bowl and writes lastMilk.
 */
package app.demo.cat

import app.task.AnimTask
import app.winter.actions.VillageArena
import util.Clock

/** Drinks the bowl empty, holding it meanwhile; the time is noted in the cat stats. */
class MilkDrinkScript : AnimTask("idle/default") {
    override fun onStart() {
        (actor().arena as VillageArena).milkBowl().setOccupied(true)
        super.onStart()
    }

    override fun onUpdate(dt: Float) {
        super.onUpdate(dt)
        // super.onUpdate runs first, so this check sees the finished state from this same update.
        if (!isFinished) return
        val arena = actor().arena as VillageArena
        arena.milkBowl().setMilk(false)
        arena.milkBowl().setOccupied(false)
        arena.catStats().lastMilk = Clock.now()
    }
}
