/*
 * Makes grandpa build a snowman next to location node 8. buildSequence only ends the activity; the
 * real work is queued in onPrepare. That work gets grandpa there by placing him or walking, marks
 * the snowman as building, and waits for the snowman's assets. Grandpa and the snowman then play
 * three animation parts in lockstep, and grandpa walks home. Finishing part_3 sets flag 2, clears
 * the building state and stores a timestamp. doFinish clears a build that is still in progress and
 * hides the snowman if the run was interrupted.
 */
package app.grandpa

import app.activity.EndTask
import app.command.ArriveTask
import app.command.GoCommand as WalkTask
import app.math.Direction
import app.math.Vector2 as Vec2
import app.snowman.Snowman
import app.task.Task
import rs.lib.mp.spine.SpineObject

class SnowmanActivity : TreeActor("grandpa_snowman") {
    /**
     * Set when a snowman already stands and is kept, or when part_3 completes.
     */
    private var built = false
    private val snowmanObject: SpineObject
        get() = snowman.spineObject

    private val snowman: Snowman
        get() = getLandscape().getSnowArea().getSnowman()

    override fun isWinterActive(): Boolean {
        // True only in the "winter" season and when the actor's sky is not the night sky.
        return !getSpineActor().isNightSky() && getSeason() == "winter"
    }

    override fun buildSequence() {
        addTask(EndTask())
    }

    override fun onReady() {
        super.onReady()
        snowman.clearTracks()
    }

    override fun doFinish() {
        // The building state lasts from the callback in onPrepare until finishBuild, so this only
        // acts when the run ends mid-build.
        if (getLandscape().getSnowArea().getSnowman().isBuilding()) {
            // An interrupted build hides the half-built snowman, so it is not left showing.
            if (interrupted)  {
                getLandscape().getSnowArea().getSnowman().isVisible = false
            }
            getLandscape().getSnowArea().getSnowman().setBuilding(false)
        }
    }

    override fun onPrepare() {
        // With flag 2 set, an existing snowman is hidden and rebuilt. Otherwise the activity
        // counts it as built and finishes at once, queuing nothing.
        if (snowman.isVisible) {
            if (hasFlag(2)) {
                snowman.isVisible = false
            } else {
                built = true
                finish()
                return
            }
        }
        // Cancels any script already on the snowman before this activity drives its animations.
        snowman.script?.cancel()

        val targetScreenPos = Vec2(100f, -81f)
        // Flag 1 places grandpa directly at node 8 instead of walking him out of the house.
        if (hasFlag(1)) {
            placeAt(8, targetScreenPos)
            setFlag(2)
        } else {
            addLeaveHouseTasks()
            if (getWeather().isRainy() && !getCharacter().isDressedForWeather()) {
                addTask(TreeActor.DressForWeatherTask())
            }
            val walkTask = WalkTask(8, targetScreenPos)
            walkTask.setExact(true)
            addTask(walkTask)

            addTask(TurnTask(Direction.RIGHT))
        }

        addCallback {
            getLandscape().getSnowArea().getSnowman().setBuilding(true)
            // Grandpa's z is one unit below the snowman's, which is the node's z minus 80; for
            // example, a node z of 300 gives 220 for the snowman and 219 for grandpa.
            getSpineActor().worldZ = nodes().node(8).position().coords()[1] + -80f - 1f
        }

        addTask(WaitAttachmentsStep())
        addTask(SnowmanActionStep("part_1"))
        addTask(SnowmanActionStep("part_2"))
        addTask(SnowmanActionStep("part_3"))
        addTask(WalkTask(HOME))
        addTask(ArriveTask())
        addTask(createFinalTask())
        addTask(EndTask())
        // Culling is turned off for grandpa's spine here and for the snowman's spine in each
        // action step.
        spine.useCulling = false
    }

    inner class WaitAttachmentsStep : Task() {
        private val name: String = "waitAttachments"

        override fun describe(): String {
            return name
        }

        override fun onUpdate(dt: Float) {
            // Waits while the snowman is unloaded; once it is loaded, check throws
            // IllegalStateException unless its spine object is loaded too.
            if (!snowman.isLoaded) return
            check(snowman.spineObject.isLoaded())
            finish()
        }
    }

    inner class SnowmanActionStep(private val animId: String) : Task() {
        private val actionName: String

        init {
            actionName = "action($animId)"
        }

        override fun describe(): String {
            return actionName
        }

        override fun onStart() {
            // Zeroes the velocity array in place, so grandpa stands still during the part.
            val velocity = getPhysics().velocity().values
            velocity[0] = 0f
            velocity[1] = 0f
            velocity[2] = 0f
            // Both spines play the same part on track 0 at the owner's time scale, which keeps
            // them in step.
            getSpineActor().playAnimation(0, "snowman/$animId")
                .setTimeScale(getOwner().getTimeScale())

            val location = nodes().node(8)
            val locationPos = location.position()
            snowman.isVisible = true
            snowman.scale = getActor().scale
            // The snowman sits 90 right of node 8 and 80 lower in z; a node at (500, 300) puts it
            // at (590, 220).
            snowman.worldX = locationPos.coords()[0] + 90f
            snowman.worldZ = locationPos.coords()[1] + -80f
            snowman.direction = getActor().direction
            snowmanObject.useCulling = false
            snowman.playAnimation(0, animId)
                .setTimeScale(getOwner().getTimeScale())
        }

        override fun onUpdate(dt: Float) {
            waitAnimation(0, dt) {
                checkPart3()
            }
        }

        private fun checkPart3() {
            // Only part_3 ends the build; parts 1 and 2 just play.
            if (animId != "part_3") return
            finishBuild()
        }

        private fun finishBuild() {
            setFlag(2)
            built = true
            getLandscape().getSnowArea().getSnowman().setBuilding(false)
            // Records the build time in storage under "snowman_build_timestamp".
            getContext().getStorage().setGmtTimestamp("snowman_build_timestamp")

        }
    }

    companion object
}
