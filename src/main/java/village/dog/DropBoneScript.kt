/*
 * Queues the dig clip, then an instant task that records a BoneInfo at the dog's x and spot kind
 * and empties the mouth.
 */
package village.dog

import app.creature.CreatureScript
import app.task.AnimTask
import app.task.Task

/** Digs a hole where it stands and buries the bone from its mouth there. */
class DropBoneScript : CreatureScript("drop bone") {
    override fun doStart() {
        val dog = actor() as DogActor
        tasks().add(AnimTask("idle/digs_active"))
        tasks().add(object : Task() {
            override fun onStart() {
                dog.bone = DogActor.BoneInfo(dog.worldX, dog.spotKind())
                dog.mouth = DogActor.MouthAttachment.NONE
                dog.updateMouthAttachment()
                finish()
            }
        })
    }
}
