/*
 * StartCommand makes the fight the arena's current interaction and ends at once. FightTarget
 * places the target 40 units from a along a's direction sign and, when its clip ends, returns both
 * cats to idle and clears the current interaction.
 */
package interactions

import spots.Spot
import app.demo.cat.Cat
import app.task.AnimTask
import app.task.Task
import app.winter.actions.VillageArena
import script.Target

/** Two cats fight on [a]'s level: [b] comes to face [a] from where [a] looks. */
class InteractionCatFight(private val a: Cat, private val b: Cat) {
    fun levelId(): Spot.Type = a.levelId()

    /** [a]'s facing; [b] takes the opposite one. */
    fun direction(): Int = a.direction

    /** Makes the fight the arena's current interaction, [a] standing to it. */
    inner class StartCommand : Task() {
        override fun onStart() {
            (a.arena as VillageArena).interactions().current = this@InteractionCatFight
            finish()
        }
    }

    /** [b]'s place, 40 units ahead of [a]; the fight clip plays there, then both are idle again. */
    inner class FightTarget : Target(levelId()) {
        init {
            // E.g. a at x 100 with sign -1 gives 60.
            setX(a.worldX + a.directionSign * 40f)
        }

        override fun createStep(): Task = object : AnimTask("idle/default") {
            override fun onUpdate(dt: Float) {
                super.onUpdate(dt)
                // Cleanup waits until the clip has finished.
                if (!isFinished) return
                a.setActivity(a.idleActivity())
                b.setActivity(b.idleActivity())
                val interactions = (a.arena as VillageArena).interactions()
                // Identity check, so an interaction set meanwhile is kept.
                if (interactions.current === this@InteractionCatFight) interactions.current = null
            }
        }
    }
}
