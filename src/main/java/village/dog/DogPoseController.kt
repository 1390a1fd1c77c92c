/*
 * Starts the transition clip on track 0 if one exists, records the new pose at once, and finishes
 * when track 0 no longer plays an unfinished pose-change clip.
 */
package village.dog

import animal.AnimalActor
import animal.AnimalPose
import app.task.Task

/** Takes the dog from its pose to [pose] through the pose-change clip, when the skeleton has it. */
class DogPoseController(private val pose: AnimalPose) : Task() {
    private lateinit var dog: AnimalActor

    override fun onStart() {
        dog = actor() as AnimalActor
        // Uses the old pose, so it must run before assumePose: poses named A and B give
        // pose_change/a_to_b.
        val clip = "pose_change/${dog.pose.name.lowercase()}_to_${pose.name.lowercase()}"
        if (dog.spineObject.state.hasAnimation(clip)) {
            dog.playAnimation(0, clip)
        }
        dog.assumePose(pose)
    }

    override fun onUpdate(dt: Float) {
        val entry = dog.trackEntries[0]
        // Without the clip, this ends on the first update.
        if (entry == null || entry.isComplete() || !entry.animationName.orEmpty().startsWith("pose_change/")) finish()
    }
}
