/*
 * Holds the dog's UFO script: barking, then an instant task that hides the dog and ends the UFO's
 * dog visit.
 */
package village.dog

import app.creature.AnimalScript
import app.creature.CreatureScript
import app.task.AnimTask
import app.task.Task

object UfoScripts {
    /** The dog barks at the UFO and is taken away: hidden, the UFO visit over. */
    class Abduction : CreatureScript("dogUfoAbduction") {
        override fun doStart() {
            val dog = actor() as DogActor
            tasks().add(AnimTask("idle/barks"))
            tasks().add(object : Task() {
                override fun onStart() {
                    // Ends the visit through the script's landscape; if any link in that chain is
                    // missing, the UFO is not told.
                    dog.isVisible = false
                    (dog.script as? AnimalScript)?.landscape()?.ufo()?.setGoingActivity(null)
                    finish()
                }
            })
        }
    }
}
