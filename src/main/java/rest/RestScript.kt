/*
 * Queues two tasks for a creature: a lying idle clip picked from variants 1 to 4, then a one-step
 * task that sets the standing pose when the actor is an AnimalActor and ends.
 */
package rest

import animal.AnimalActor
import app.creature.CreatureScript
import app.task.AnimTask
import app.task.Task
import random.Randoms

/** Lies down and rests: one of the lying idle clips, then back on its feet. */
class RestScript : CreatureScript("rest") {
    override fun doStart() {
        val actor = actor() as? AnimalActor
        tasks().add(AnimTask("lie/on_paws/idle_" + Randoms.randomInt(1, 4)))
        tasks().add(object : Task() {
            override fun onStart() {
                actor?.assumePose(animal.AnimalPose.STAND)
                finish()
            }
        })
    }
}
