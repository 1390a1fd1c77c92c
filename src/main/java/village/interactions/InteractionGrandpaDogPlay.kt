/*
 * Builds the node where the dog plays with grandpa: 60 to his right, facing left, with an action
 * that wraps the friendly clip in entering and leaving the dog's activity.
 */
package village.interactions

import app.math.Direction
import app.task.AnimTask
import app.task.Task
import creature.Node
import spots.Spot
import village.dog.DogActor
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/** Grandpa plays with the dog: the dog runs up to him and plays there. */
class InteractionGrandpaDogPlay(private val grandpa: LandscapeActor, private val dog: DogActor) {
    /** 60 in front of grandpa: the dog enters its activity, plays, and leaves it. */
    inner class PlayNode : Node(grandpa.worldX + 60f, Spot.Type.GROUND) {
        /**
         * Left faces back toward grandpa; with grandpa at 300 the node stands at 360, fixed when
         * the node is made.
         */
        override val facing: Int
            get() = Direction.LEFT

        override fun createAction(): Task = object : AnimTask("idle/be_friends") {
            override fun onStart() {
                dog.enterGoingActivity()
                super.onStart()
            }

            override fun onUpdate(dt: Float) {
                super.onUpdate(dt)
                // Checked after the parent update, so the activity ends on the frame the clip
                // finishes.
                if (isFinished) dog.leaveActivity()
            }
        }
    }
}
