/*
 * Gives village-human scripts short access to the actor's skeleton, track controller and motion,
 * and adds the flip logic. getFlipAnimation picks the turn clip for the current clip. playFlip
 * plays that clip, mirrors the facing once it completes, then starts the follow-up clip.
 */
package app.village.human

import app.math.Direction
import app.math.Vector2
import app.motion.Motion
import app.scripting.Script
import rs.lib.mp.spine.SpineObject
import spine.actor.TrackController

/** The script type of village humans: track mixes, head and flip clips. */
open class ScriptHuman(name: String = "") : Script(name) {
    /** Mix times by clip or track name; [defaultMix] for the others. */
    class Settings(val mixes: Map<String, Float> = emptyMap(), val defaultMix: Float = 0.2f)

    /**
     * Read lazily, so the actor must be set before first use; an actor that is not a HumanActor
     * gets default mixes of 0.2.
     */
    private val settings by lazy { (actor() as? HumanActor)?.createScriptSettings() ?: Settings() }

    val isActive: Boolean
        get() = isRunning
    val spine: SpineObject
        get() = skeleton()
    val tracks: TrackController
        get() = animationState()
    val inertia: Motion
        get() = motion()

    fun getTrackMix(name: String): Float = settings.mixes[name] ?: settings.defaultMix

    /** A world x/z point on screen. */
    fun toLocal(world: Vector2): Vector2 = actor().requireProjector().project(world)

    fun getPosition(): Vector2 = position()

    /**
     * The clip that turns the body over to the other facing from [current] ("walk/45" gives
     * "walk/45_to_flip_45"; a standing turn is a "rotation/" clip); null for headings without one.
     */
    fun getFlipAnimation(current: String, cyclic: Boolean): String? {
        val angle = current.substringAfterLast('/')
        // Only these four headings have turn clips: for example, "walk/from_90" gives
        // "from_90_to_flip_from_45", while "idle/0" returns null.
        val flip = when (angle) {
            "45", "90" -> "${angle}_to_flip_45"
            "from_45", "from_90" -> "${angle}_to_flip_from_45"
            else -> return null
        }
        // A cyclic clip keeps its own folder; otherwise the turn comes from rotation/, so a
        // non-cyclic "walk/45" gives "rotation/45_to_flip_45".
        val prefix = if (cyclic) current.substringBeforeLast('/') else "rotation"
        return "$prefix/$flip"
    }

    /** Plays [flip], then faces the other way and plays [next] (looping when [cyclic]), then calls [done]. */
    fun playFlip(flip: String, next: String, cyclic: Boolean, done: () -> Unit) {
        val actor = actor()
        actor.playAnimation(0, flip).runOnComplete {
            // The facing flips only when the turn clip completes, so the next clip starts already
            // mirrored.
            actor.direction = Direction.flip(actor.direction)
            actor.playAnimation(0, next, cyclic)
            done()
        }
    }

    /** Head variation follows walk clips. */
    fun isFlipTarget(name: String): Boolean = name.startsWith("walk/")

    /** The time scale [name] plays at on [track]: the entry's if it plays there, else 1. */
    fun getAnimationScale(track: Int, name: String): Float =
        actor().trackEntries[track]?.takeIf { it.animationName == name }?.timeScale ?: 1f
}
