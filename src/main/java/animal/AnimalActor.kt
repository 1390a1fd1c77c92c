/*
 * Adds the animal layer on top of an arena actor. The pose changes only when poses are enabled,
 * through a controller task that runs inside the animal's AnimalScript or, without one, by setting
 * the pose at once. The actor also keeps the spot it belongs to and the time of its last activity,
 * which decides tiredness. Skeleton setup calls the kind's hooks in a fixed order, and being added
 * or removed subscribes or unsubscribes tick on the renderer's ticker.
 */
package animal

import app.config.Config
import app.core.ArenaActor
import app.creature.AnimalScript
import app.scripting.Script
import app.task.Task
import motion.GaitTransition
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import spots.Spot
import util.Clock
import util.FloatRange
import yo.lib.mp.gl.landscape.arena.Arena
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A village animal: a Spine actor with a spot it belongs to, poses (changed through the task of
 * [createPoseController] when poses are enabled), activities it takes up, and hooks its kind
 * fills in: commands set up once the skeleton is ready, the mouth attachment, dispose.
 */
abstract class AnimalActor(arena: Arena) : ArenaActor(arena) {
    /**
     * Returned by isPivotHidden, which here replaces the base actor's constant true; it is false
     * by default.
     */
    var pivotHidden = false
    var pose = AnimalPose.STAND
        private set
    /**
     * Stays false until setPosesEnabled(true), so setPose is ignored on a new actor.
     */
    private var posesEnabled = false
    private var spot = Spot.Type.GROUND
    /**
     * Clock time of the last setGoingActivity call. 0 means it never went to one, which isTired
     * treats as not tired.
     */
    private var lastPlay = 0L

    /** The clips that take the animal from one gait to another, by (from, to) gait names. */
    var gaitTable: Map<Pair<String, String>, GaitTransition> = emptyMap()

    val landscapeInfo: LandscapeInfo
        get() = landscape.info

    /** Clip distances are in skeleton units: the actor's scale makes them world units. */
    val distanceScale: Float
        get() = scale

    val poseName: String
        get() = pose.prefix

    open val idleAnimNames: Set<String>
        get() = setOf("idle/default")

    override fun isPivotHidden(): Boolean = pivotHidden

    fun setPosesEnabled(value: Boolean) {
        posesEnabled = value
    }

    /** Takes [value] through the pose controller, as a step of the running script if any. */
    fun setPose(value: AnimalPose) {
        // Returns without creating a controller when poses are off or the pose is already held.
        if (!posesEnabled || value == pose) return
        val task = createPoseController(value)
        val script = script as? AnimalScript
        // With a script, the pose changes only when the task reaches assumePose; without one, it
        // changes here at once.
        if (script != null) script.runTask(task) else pose = value
    }

    /** Now holds [value] (what a pose controller ends with). */
    fun assumePose(value: AnimalPose) {
        pose = value
    }

    /**
     * The default controller takes the pose as it starts and finishes at once.
     */
    open fun createPoseController(pose: AnimalPose): Task = object : Task() {
        override fun onStart() {
            assumePose(pose)
            finish()
        }
    }

    override fun onSetupPose() {
        // The order is fixed: the base pose setup, then setupCommands, then registerAnimal.
        super.onSetupPose()
        setupCommands()
        registerAnimal()
    }

    open fun setupCommands() {}

    open fun registerAnimal() {}

    open fun updateMouthAttachment() {}

    override fun resetState() {
        pose = AnimalPose.STAND
    }

    /** Out of any activity, back to its plain state. */
    fun reset() {
        // Leaves the activity before resetState puts the pose back to STAND.
        leaveActivity()
        resetState()
    }

    open fun doScriptFinish(script: Script) {}

    open fun tick(time: Long) {}

    override fun doAdded() {
        super.doAdded()
        // Paired with the removal in doRemoved, so tick is on the ticker only between add and
        // remove.
        landscape.renderer.ticker.onTick.add(::tick)
    }

    override fun doRemoved() {
        super.doRemoved()
        landscape.renderer.ticker.onTick.remove(::tick)
    }

    open fun getAdjustedDuration(animName: String): Float = spineObject.state.getAnimationDuration(animName) / Config.speedScale()

    /** The time a clip takes, over the share [fraction] of it that moves at full [speed] (none: it stands). */
    fun computeDuration(anim: String, speed: Float, fraction: Float): Float {
        // Speed only picks the branch. Standing gives the whole clip; moving gives the fraction,
        // so a 1.2 s clip at fraction 0.5 takes 0.6 s with a speed scale of 1.
        if (speed <= 0f) return spineObject.state.getAnimationDuration(anim) / Config.speedScale()
        return spineObject.state.getAnimationDuration(anim) * fraction / Config.speedScale()
    }

    /** Plays [name] on [track] after [delay] seconds. */
    fun playAnimation(track: Int, name: String, loop: Boolean, delay: Float): SpineTrackEntry {
        if (delay <= 0f) return playAnimation(track, name, loop, false, 1f, 0f)
        // Emptying the track first makes the delay count from the empty entry set now rather than
        // from the clip that was playing. The entry and name are recorded like any played clip.
        spineObject.state.setEmptyAnimation(track, 0f)
        val entry = spineObject.state.addAnimation(track, name, loop, delay)
        trackEntries[track] = entry
        animName[track] = name
        return entry
    }

    /** Marks [id] as the activity it is going to. */
    fun setGoingActivity(id: String) {
        lastPlay = Clock.now()
        goingActivityId = id
    }

    fun lastPlayTime(): Long = lastPlay

    /** It played in the last minute. */
    fun isTired(): Boolean = lastPlay != 0L && Clock.now() - lastPlay < 60_000L

    /** Below -25 °C. */
    fun isSick(): Boolean = context.weather.temperature.value < -25f

    fun setSpot(value: Spot.Type) {
        spot = value
    }

    fun spotKind(): Spot.Type = spot

    /** Puts it at its spot (on the ground: where it is). */
    fun placeAtSpot() {
        // Only x and z are set; the height stays as it was.
        val target = arena.levels.find(spot) ?: return
        worldX = target.x
        worldZ = target.z
    }

    /** Walks to its spot in its script, or is put there without one. */
    fun moveToSpot() {
        val script = script as? AnimalScript
        if (script != null) script.goTo(spot) else placeAtSpot()
    }

    fun isAttached(): Boolean = parent != null

    fun walkableRange(): FloatRange = arena.levels.walkableRange()

    fun homeArea(): FloatRange = arena.levels.homeArea()
}
