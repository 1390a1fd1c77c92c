/*
 * Queues the dig as tasks: an optional walk to the bone's x, the dig clip picked by object name,
 * and for a bone a task that moves it from the ground to the mouth.
 */
package village.dog

import app.command.MoveScript
import app.creature.CreatureScript
import app.task.AnimTask
import app.task.Task
import rs.core.json.getFloat

/**
 * Goes to a buried bone, digs it out and carries it off in its mouth; named "chest" it digs a
 * chest out instead and leaves the bone where it was.
 */
class DigScript(private val bone: DogActor.BoneInfo) : CreatureScript("dig") {
    private var objectName = "bone"

    /**
     * Read in doStart, so set it before the script starts.
     */
    fun setObjectName(name: String) {
        objectName = name
    }

    override fun doStart() {
        val dog = actor() as DogActor
        val x = getFloat(bone.toJson(), "x")
        // A NaN x means no walk: the dog digs where it stands.
        if (!x.isNaN()) tasks().add(MoveScript(x))
        tasks().add(AnimTask(if (objectName == "chest") "scene/digs/chest" else "idle/digs"))
        // Only for bone: a chest, or any other name, leaves dog.bone as it is.
        if (objectName == "bone") tasks().add(object : Task() {
            override fun onStart() {
                dog.bone = null
                dog.mouth = DogActor.MouthAttachment.BONE
                dog.updateMouthAttachment()
                finish()
            }
        })
    }
}
