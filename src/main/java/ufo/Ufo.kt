/*
 * Models the UFO as a creature that stays hidden unless a visit is on. A cat visit is an activity
 * name and a dog visit is the going activity id; clearing either one hides the UFO only when the
 * other is clear too. visit moves it over a creature and shows it. Its level starts in the sky and
 * level commands change it, and createTask gives a fixed one-second arrival.
 */
package ufo

import spots.Spot
import app.creature.Creature
import app.task.Task
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.Arena

/**
 * The UFO that visits the village now and then and may take a creature. The cats see it through
 * [appearanceRate] and [isBusy], the dog through [eventRate] and [hasPendingActivity] (its going
 * activity): each side keeps its own rate and visit flag.
 */
class Ufo(arena: Arena) : Creature(arena) {
    private var activity: String? = null
    private var levelId = Spot.Type.SKY
    var appearanceRate = 1f
    var eventRate = 0.1f

    init {
        name = "ufo"
        baseName = "ufo"
        skeletonName = "ufo.skel"
    }

    fun appearanceRate(): Float = appearanceRate

    /** On a visit to a cat. */
    fun isBusy(): Boolean = activity != null

    fun setActivity(value: String?) {
        activity = value
        // Only clearing the activity hides the UFO; setting one leaves visibility to visit.
        if (value == null) hideIfFree()
    }

    /** Shown over [creature], where it stands now, for a visit. */
    fun visit(creature: LandscapeActor) {
        setWorldPositionXZ(creature.worldPositionXZ)
        isVisible = true
    }

    /** Hidden while it visits no one. */
    private fun hideIfFree() {
        if (!isBusy() && !hasPendingActivity()) isVisible = false
    }

    /**
     * After activation it starts hidden unless a visit is already marked.
     */
    override fun onAfterActivate() = hideIfFree()

    override fun levelId(): Spot.Type = levelId

    fun setLevelId(value: Spot.Type) {
        levelId = value
    }

    /** Stops its script; the handle is done once it has. */
    fun stopCurrentScript(): () -> Boolean {
        stopScripts()
        // The caller polls the handle; it returns true once the creature's script is null or no
        // longer running.
        return { script?.isRunning != true }
    }

    fun eventRate(): Float = eventRate

    /** Marks (or, with null, ends) a visit to the dog; [hasPendingActivity] tells it is on. */
    fun setGoingActivity(id: String?) {
        goingActivityId = id
        if (id == null) hideIfFree()
    }

    /** The visit's arrival: it lasts [ARRIVAL_S] seconds. */
    fun createTask(): Task = object : Task() {
        private var time = 0f

        override fun onUpdate(dt: Float) {
            time += dt
            // Adds up frame time: with frames of 0.4 s the total reaches 1.2 on the third frame,
            // and the task finishes there.
            if (time >= ARRIVAL_S) finish()
        }
    }

    companion object {
        const val ARRIVAL_S = 1f
    }
}
