/*
 * Queues the lying clip, then an instant task that sets the mouth to NONE and redraws the
 * attachment.
 */
package village.dog

import app.creature.CreatureScript
import app.task.AnimTask
import app.task.Task

/** Lies down and eats the sausage from its mouth. */
class EatSausageScript : CreatureScript("eat sausage") {
    override fun doStart() {
        val dog = actor() as DogActor
        tasks().add(AnimTask("lie/on_paws/idle_1"))
        tasks().add(object : Task() {
            override fun onStart() {
                dog.mouth = DogActor.MouthAttachment.NONE
                dog.updateMouthAttachment()
                finish()
            }
        })
    }
}
