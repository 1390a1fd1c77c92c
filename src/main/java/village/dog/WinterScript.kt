/*
 * Queues an instant task that starts a random sound from DIG_WINTER_ANIMS, then the dig clip;
 * canStart is the test for running the script.
 */
package village.dog

import app.creature.CreatureScript
import app.task.AnimTask
import app.task.Task
import random.Randoms

/** Digs in the snow, with the digging sound. */
class WinterScript : CreatureScript("winter") {
    override fun doStart() {
        tasks().add(object : Task() {
            override fun onStart() {
                // Finishes without waiting for the sound, so the dig clip follows straight away.
                sound().play(Randoms.pickOne(*DogActor.DIG_WINTER_ANIMS), false, 1f)
                finish()
            }
        })
        tasks().add(AnimTask("idle/digs"))
    }

    companion object {
        /** A healthy dog with nothing in its mouth. */
        fun canStart(dog: DogActor): Boolean = !dog.isSick() && dog.mouth == DogActor.MouthAttachment.NONE
    }
}
