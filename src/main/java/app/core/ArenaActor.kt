/*
 * Extends the Spine actor with what village scripts work with: motion and sound helpers, terrain
 * and step-model settings, and speed-based distances. Its track helpers keep the recorded clip
 * names and entries in step with the Spine state. Arena membership follows the actor's life:
 * attach adds it, and dispose removes it after the base disposal.
 */
package app.core

import spots.Spot
import app.motion.Curve
import app.motion.Motion
import app.motion.Side
import app.motion.Terrain
import app.motion.WalkCycle
import app.sound.SoundPlayer
import app.math.Direction
import app.scripting.Script
import app.spine.TerrainMode
import engine.Engine
import flow.ScriptTask
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.SpineActor
import yo.lib.mp.gl.landscape.arena.Arena
import kotlin.math.abs

/**
 * A Spine actor living in an arena, driven by scripts: its motion, sounds, the terrain it walks
 * on, and the step model GoCommand plans walks with (a step-based actor has per-leg step lengths).
 */
abstract class ArenaActor(val arena: Arena) : SpineActor(arena.landscape.view, arena.spineManager) {
    val motion = Motion(this)
    val soundPlayer = SoundPlayer()

    /** The surface whose depth a walk follows; none keeps the straight start-to-destination depth. */
    var terrain: Terrain? = null
    /**
     * isStepBased tests only this curve.
     */
    var stepLengths: Curve? = null
    var startOffsets: Curve? = null
    var walkCycle: WalkCycle? = null

    /** The leg that leads the next step (1 left, 2 right, 0 not set). */
    var leadingLeg = 0

    /** The name its idle clips are looked up under. */
    var idleName = ""

    /** Step events while walking: 0 off, 1 default, 2 alternate. */
    var stepEventMode = 0

    /** Cancels the innermost script it runs (a sub-script ends, the script that runs it goes on). */
    fun stopScripts() {
        // Follows each running sub-script down the chain of ScriptTask steps and cancels the
        // deepest one. For example, if A runs B and B's current step is a plain task, B is
        // cancelled. With no script, nothing happens.
        var s = script ?: return
        while (true) s = (s.currentTask() as? ScriptTask)?.script?.takeIf { it.isRunning } ?: break
        s.cancel()
    }

    /** The names village actors and scripts use for the Spine object, the track clip names and entries, and the running script. */
    val spine: SpineObject
        get() = spineObject
    val animationNames: Array<String>
        get() = animName
    val tracks: Array<SpineTrackEntry?>
        get() = trackEntries
    val currentScript: Script?
        get() = script

    /** The frame of the body track (track 0). */
    val currentFrame: Int
        get() = trackEntries[0]?.currentFrame ?: 0

    /** The body clip loops (a walk or run cycle). */
    val isCyclic: Boolean
        get() = trackEntries[0]?.isLoop == true

    /** Screen offset of the pivot marker. */
    var pivotOffset = 0f

    /** Plays [name] on [track], or with [queue] adds it after the track's clip, starting [delay] seconds after it. */
    fun playTrack(track: Int, name: String, loop: Boolean = false, queue: Boolean = false, delay: Float = 0f): SpineTrackEntry {
        // Without queue, the clip replaces the track through playAnimation and delay is ignored.
        // When queued, it follows the current clip and is recorded like a played one.
        if (!queue) return playAnimation(track, name, loop)
        val entry = spineObject.state.addAnimation(track, name, loop, delay)
        trackEntries[track] = entry
        animName[track] = name
        return entry
    }

    /** Shows [name] on the body track at once, looping. */
    fun skip(name: String) {
        playAnimation(0, name, true)
    }

    /** Sets the leading leg from the clip being played; see [setStepDirection]. */
    open fun updateStepDirection() {}

    fun setStepDirection(leg: Int) {
        leadingLeg = leg
    }

    /** The leg of screen-side [foot]: mirrored when facing left. */
    fun stepDirectionOf(foot: Int): Int = if (direction == Direction.LEFT) Direction.flip(foot) else foot

    fun isInactive(): Boolean = !isActivated

    open fun doTap(e: PointerEvent) {}

    /** Back to the state of a fresh actor. */
    open fun resetState() {}

    /** The actor left the arena. */
    open fun doExited() {}

    /** Adds the actor to its arena. */
    open fun attach() {
        arena.addActor(this)
    }

    /** The arena that shows the actor. */
    fun stage(): Arena = arena

    /** A disposed actor leaves its arena. */
    override fun dispose() {
        super.dispose()
        // The arena drops the actor after the base disposal has run.
        arena.removeActor(this)
    }

    /**
     * False both before activation and after dispose.
     */
    fun isSpawned(): Boolean = isActivated && !isDisposed

    /** The walk clips hold the actor's pivot in place, so scripts move it. */
    open fun isPivotHidden(): Boolean = true

    /** Reached the exit a script walks it to. */
    open fun reachedTarget(): Boolean = false

    open fun isForceUpdate(): Boolean = false

    open fun levelId(): Spot.Type = Spot.Type.GROUND

    /**
     * Throws IllegalStateException naming the actor when no terrain is set.
     */
    fun terrain(): Terrain = checkNotNull(terrain) { "$name has no terrain" }

    /**
     * Follows the surface when a terrain is set, otherwise the ground.
     */
    fun terrainMode(): Int = if (terrain != null) TerrainMode.Kind.SURFACE.id else TerrainMode.Kind.GROUND.id

    fun requireParent(): DisplayObjectContainer = checkNotNull(parent) { "$name has no parent" }

    /** A walk or run clip plays on track 0. */
    fun isMoving(): Boolean = !isStanding && animName[0].startsWith("$gaitName/")

    /** Signed walk speed along x, world units a second. */
    fun getStepLength(): Float = baseSpeedScaled / Engine.pixelRatio

    /** The way one step (half a walk cycle of [cycleDuration] seconds) covers. */
    fun stepLength(cycleDuration: Float): Float = getStepLength() * cycleDuration / 2f

    /** The way a clip moves the actor: none for turn, stop and rotation clips. */
    fun animationDistance(name: String): Float {
        // Uses the same speed as getStepLength. For example, baseSpeedScaled 120 over a pixel
        // ratio of 2 gives 60 units/s, so a 0.8 s clip covers 48 and a 1 s walk cycle gives steps
        // of 30. Clips with speed 0 cover nothing.
        if (getSpeedForAnimation(name, 0f) == 0f) return 0f
        return abs(getStepLength()) * spineObject.state.getAnimationDuration(name)
    }

    fun moveCycleName(): String = getDefaultSuffix()

    open fun hasLegs(): Boolean = true

    /**
     * True as soon as a step length curve is set, whatever the other curves hold.
     */
    fun isStepBased(): Boolean = stepLengths != null

    fun stepLengthCurve(): Curve? = stepLengths

    fun startOffsetCurve(): Curve? = startOffsets

    fun walkCycle(): WalkCycle? = walkCycle

    /**
     * Falls back to the side's default while no leading leg is set.
     */
    fun currentLeg(): Int = if (Side.isDefined(leadingLeg)) leadingLeg else Side.defaultValue()

    /** The leg on the [direction] side. */
    fun legFor(direction: Int): Int = direction

    /**
     * Returns its argument unchanged, as legFor does.
     */
    fun legKey(leg: Any): Any = leg
}
