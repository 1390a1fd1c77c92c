/*
 * Walks an actor toward a destination given as a full point, an x only, a path node plus offset,
 * or a count of half walk cycles. onStart captures the start position and its projected view
 * position, and picks a heading index from the direction to the goal. It then either builds a
 * counted walk track and derives the goal from it (initMoveTrack), or chooses and plays a turn or
 * walk animation (setAnimationState, playAnim). Each onUpdate checks bounds and, while track 0
 * plays, moves the actor along the ground, along the projected view line, or by steering motion.
 * It ends through complete() when a distance, frame count, loop wrap or arrival test passes.
 * Destination, finish node, loop count and finish name are read in onStart, so they take effect
 * only when set before it.
 */
package app.command

import app.config.Config
import app.grandpa.Grandpa
import reporting.ErrorReporter as Logger
import app.math.Direction
import app.math.Vector2 as Vec2
import app.spine.GaitHelper
import app.path.PathNode as Node
import app.spine.TerrainMode
import motion.Gait.Listener as TrackListener
import app.task.Task
import app.village.human.HumanActor
import rs.core.p
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.SpineActor.InertiaMode
import spine.actor.AnimationParams as PlayOptions
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sqrt

class MoveScript() : Task() {
    override val cmd = "move"
    /**
     * Unit vector from the start position toward the destination in world XZ, or plus or minus x
     * by facing when there is no destination; onUpdate steers along it when the pivot is not
     * hidden.
     */
    protected lateinit var worldOrt: Vec2
    /**
     * World position captured in onStart; it is the origin for distance progress, Z interpolation
     * and counted-walk goals.
     */
    private var startPos = Vec2(0f)
    /**
     * Track frame seen on the previous update; the looping tail compares it with the half-cycle
     * frame to detect a crossing.
     */
    private var lastFrame = 0
    /**
     * Heading index chosen in onStart; it selects the gait animation and, through
     * GaitHelper.isGroundGait, whether motion follows the ground or the view line.
     */
    private var direction = 0
    /**
     * While true, onUpdate returns at once; it is set while a turn clip plays and cleared in that
     * clip's completion callback.
     */
    private var paused = false
    /**
     * Frame the counted walk track started at; stepFinish counts half cycles from it.
     */
    private var startFrame = 0
    /**
     * When true and the same animation is already playing on track 0, playAnim and initMoveTrack
     * leave the track running instead of restarting it.
     */
    private var keepAnim = false
    private var finishName: String? = null
    /**
     * Created in onStart from the active gait's factory; it is told of each track set, each
     * completed loop and the finish.
     */
    private var listener: TrackListener? = null
    /**
     * In onStart, a fixed node turns on pendingArrive, and any other node's resolved point becomes
     * the destination.
     */
    private var finishSource: Node? = null
    /**
     * Projected start, goal and current positions; moveAlongView advances viewPos from viewStart
     * toward viewFinish.
     */
    private lateinit var viewStart: Vec2
    private lateinit var viewFinish: Vec2
    private lateinit var viewPos: Vec2

    /**
     * -1 means no node; otherwise getDestination uses the node's position plus offset while
     * destination is null, and complete() releases the node.
     */
    private var finishNode = -1
    private var offset = Vec2()
    /**
     * Null means use finishNode; NaN y means x only, with z resolved later; NaN x means no
     * destination at all.
     */
    private var destination: Vec2? = null
    /**
     * -1 turns counted mode off; any other value is the number of half walk cycles to play,
     * handled by initMoveTrack and stepFinish.
     */
    private var loopCount = -1
    /**
     * Play speed of the counted walk track; the counted distance is divided by it, so doubling it
     * halves the distance covered.
     */
    private var timeScale = 1f
    /**
     * When false, onStart returns before making the actor visible or choosing an animation.
     */
    private var showActor = true
    private var checkFrames = true
    private var loop = false
    private var stopOnFinish = false
    /**
     * When true, reaching the actor's target ends the move through markFinished.
     */
    private var pendingArrive = false
    private var finished = false
    /**
     * When a turn is needed, true skips the turn clip and goes straight to the walk animation.
     */
    private var omniMove = false
    /**
     * Set once the goal is reached while looping; later updates only let the current cycle play
     * out and then complete.
     */
    private var reverseTail = false
    /**
     * Track progress, in loops, at the last loop wrap that wrappedLoop reported.
     */
    private var lastProgress = 0f
    /**
     * On completion, puts the actor on the destination and zeroes its velocity; in view moves, it
     * places the actor on the straight world line instead of unprojecting.
     */
    private var snapOrigin = false
    private var offsetLength = 0f

    /**
     * A NaN x is rejected here because hasDestination would read it as no destination.
     */
    constructor(finishPos: Vec2) : this() {
        destination = finishPos
        check(!finishPos.values[0].isNaN())
    }

    /**
     * The NaN y makes getDestination take z from the terrain height at x, or from the actor's
     * current z on plain ground.
     */
    constructor(x: Float) : this() {
        destination = Vec2(x, Float.NaN)
    }
    /**
     * Destination stays null, so getDestination resolves the node's position each time it is
     * called.
     */
    constructor(nodeId: Int) : this() {
        finishNode = nodeId
    }
    constructor(nodeId: Int, offset: Vec2) : this(nodeId) {
        this.offset = offset
    }

    companion object Factory {
        /**
         * Builds a counted walk: no destination is given, and initMoveTrack derives one from the
         * cycle length and count.
         */
        fun create(repeats: Int): MoveScript {
            val move = MoveScript()
            move.setLoopCount(repeats)
            return move
        }
    }

    // True when the track progress crosses a whole or a half loop since the last hit.
    private fun wrappedLoop(entry: SpineTrackEntry): Boolean {
        // Progress in loops, e.g. trackTime 3 over duration 2 gives 1.5, whole part 1 and in-loop
        // part 0.5.
        val progress = entry.trackTime / entry.trackDuration
        val frame = floor(progress)
        val progressInFrame = progress - frame
        val prevInFrame = lastProgress - frame
        // A negative prevInFrame means the last hit lay in an earlier loop; e.g. lastProgress 0.6
        // and progress 1.1 give prevInFrame -0.4 and progressInFrame 0.1, so a new loop is
        // reported.
        if ((prevInFrame < 0f && progressInFrame >= 0f) || (prevInFrame < 0.5f && progressInFrame >= 0.5f)) {
            lastProgress = progress
            return true
        }
        return false
    }

    private fun complete() {
        // A move completes once, even when its arrival check passes in the same update.
        if (isFinished) return
        // Puts the actor exactly on the resolved destination and zeroes all three velocity
        // components, so no leftover motion carries it past the goal.
        if (snapOrigin) {
            host().displayActor().setWorldPositionXZ(this.getDestination())
            host().motion().velocity().values[0] = 0f
            host().motion().velocity().values[1] = 0f
            host().motion().velocity().values[2] = 0f
        }

        // Releases the node this move claimed as its goal.
        if (finishNode != -1) {
            host().releaseNode(finishNode)
        }

        // The listener hears of the finish before the track is stopped and the task ends.
        listener?.onFinish()

        if (stopOnFinish) {
            val track = actor().trackEntries[0]
            track?.stop()
        }

        this.finish()
    }

    /**
     * Used when an arrival check passes: it records the flag and lets the host handle the exit
     * before the shared completion steps run.
     */
    private fun markFinished() {
        finished = true
        host().handleExit()
        complete()
    }

    /**
     * Returns a direction in the projected view, not in world space; without a destination it is a
     * unit x vector signed by the actor's facing.
     */
    private fun computeDirVec(): Vec2 {
        if (!(hasDestination())) {
            return Vec2(Direction.sign(host().displayActor().direction) * 1f, 0f)
        }
        // The projected vector, its y turned so that away from the camera (deeper) is +y as
        // headings take it (90 = away).
        val start = host().toViewSpace(startPos)
        val v = host().delta(start, host().toViewSpace(this.getDestination()))
        // Projects a point one world unit deeper and takes the sign of its view-y change;
        // multiplying by it makes deeper read as +y. If the projection does not change y, the sign
        // is 0 and the y component drops to 0.
        val away = sign(host().toViewSpace(startPos + Vec2(0f, 1f)).values[1] - start.values[1])
        return Vec2(v.values[0], v.values[1] * away)
    }

    private fun normalizedDir(): Vec2 {
        return computeDirVec().normalized()
    }

    /**
     * Without a destination, keeps the actor's direction; otherwise the sign of the view-space x
     * of the goal decides left or right.
     */
    private fun resolveDirection(): Int {
        if (!(hasDestination())) {
            return actor().direction
        } else if (host().displayActor() is HumanActor) {
            // For a human in a standing gait, the current facing is kept.
            if (GaitHelper.isStandingGait(direction)) {
                return host().facing()
            }
            if (!computeDirVec().values[0].isNaN()) {
                return Direction.fromX(computeDirVec().values[0])
            }
            // Before throwing, records the values that fed the NaN so the report shows them.
            Logger.putString("finishPosResolved", this.getDestination().toString())
            Logger.putString("start", startPos.toString())
            Logger.putString("offset", offset.toString())
            Logger.putString("script.id", host().scriptId())
            Logger.putInt("angle8", direction)
            Logger.putString("actor", actor().name)
            throw IllegalStateException("dirIS.x is NaN")
        } else {
            return Direction.fromX(computeDirVec().values[0])
        }
    }

    private fun usesTerrainZ(): Boolean {
        return actor().terrainMode() != TerrainMode.Kind.GROUND.id
    }

    /**
     * Advances motion by one step, then sets worldZ either from the terrain toward a target height
     * or by interpolating between the start and goal heights.
     */
    private fun moveAlongGround(dt: Float) {
        host().motion().advance(dt, actor().getStepLength())
        if (usesTerrainZ()) {
            val t = actor().terrain()
            var targetZ = t.heightAt(actor().worldX)
            if (hasDestination()) {
                // Near the end of the way, take the destination's Z instead of the terrain's.
                val remX = this.getDestination().values[0] - actor().worldX
                val destZ = this.destination?.values?.get(1)
                if (destZ != null && !destZ.isNaN()) {
                    val gradZ = abs(destZ - targetZ)
                    if (abs(remX) < gradZ * 1.5f) targetZ = destZ
                }
            }
            val dzToTarget = targetZ - actor().worldZ
            if (abs(dzToTarget) > 1e-6f) {
                check(!dzToTarget.isNaN())
                // Frame time is capped at 0.1 for the step, and the default z change is half a
                // step toward the target; e.g. dt 0.05 and step length 40 give a step of 2 and dz
                // 1.
                val stepForThisFrame = min(dt, 0.1f) * actor().getStepLength()
                var dz = sign(dzToTarget) * abs(stepForThisFrame) * 0.5f
                if (hasDestination()) {
                    val remT = actor().worldX - this.getDestination().values[0]
                    // Scales the remaining z by the share of the x distance covered this frame and
                    // uses it if it is larger; e.g. 20 units away, a step of 2 and dz to target 6
                    // give 0.6, so dz stays 1. Within 1 unit of x the whole remaining dz is used.
                    val timeToDest = if (abs(remT) > 1f) abs(stepForThisFrame / remT) else 1f
                    val finalDz = dzToTarget * timeToDest
                    if (abs(finalDz) > abs(dz)) dz = finalDz
                }
                // Taking the smaller value keeps z from overshooting the target height.
                if (abs(dz) < abs(dzToTarget)) {
                    actor().worldZ += dz
                } else {
                    actor().worldZ = targetZ
                }
            }
        } else if (hasDestination()) {
            val dx = this.getDestination().values[0] - startPos.values[0]
            // Z follows x progress clamped to 0..1; e.g. start (0, 5), goal (100, 15) and worldX
            // 40 give z 9. A goal within 1 unit of x takes its z at once.
            val progress = if (abs(dx) > 1f) {
                (actor().worldX - startPos.values[0]) / dx
            } else {
                1f
            }
            check(!progress.isNaN())
            val fromZ = startPos.values[1]
            val toZ = this.getDestination().values[1]
            actor().worldZ = fromZ + (toZ - fromZ) * min(max(progress, 0f), 1f)
        }
    }

    /**
     * Moves the view position along the projected line and maps it back to the world, completing
     * once the line's length is covered.
     */
    private fun moveAlongView(dt: Float) {
        val projector = actor().requireProjector()
        // The walk goes along the projected line from start to goal, at the heading's speed.
        val walkSpeed = (viewFinish - viewStart).normalized() * host().spineActor().getDirectionVelocity(direction).length()
        check(!viewPos.values[0].isInfinite())
        check(!walkSpeed.values[0].isInfinite())
        val newViewPos = viewPos.plus(walkSpeed * dt)
        check(!newViewPos.values[0].isInfinite())
        var diff = newViewPos - viewStart
        val distViewPos = sqrt(diff.values[0] * diff.values[0] + diff.values[1] * diff.values[1])
        diff = this.viewFinish - viewStart
        val totalDist = sqrt(diff.values[0] * diff.values[0] + diff.values[1] * diff.values[1])
        // Progress is the straight distance from viewStart over the line's length; at 1 or more,
        // viewPos is clamped to viewFinish.
        val relativeProgress = distViewPos / totalDist
        viewPos = if (relativeProgress >= 1f) viewFinish else newViewPos
        if (snapOrigin) {
            actor().setWorldPositionXZ(startPos + (this.getDestination() - startPos) * min(max(relativeProgress, 0f), 1f))
        } else {
            val unprojected = projector.unproject(viewPos)
            check(!unprojected.values[0].isInfinite())
            actor().setWorldPositionXZ(unprojected)
        }
        if (relativeProgress >= 1f) {
            complete()
        }
    }

    /**
     * Only actors with angled animations and a non-ground heading move along the view; all others
     * move along the ground.
     */
    private fun moveStep(dt: Float) {
        if (host().spineActor().hasFortyFiveAnim) {
            if (GaitHelper.isGroundGait(direction)) {
                moveAlongGround(dt)
            } else {
                moveAlongView(dt)
            }
        } else {
            moveAlongGround(dt)
        }
    }

    /**
     * Chooses and plays a walk animation: a targeted human's direction gait first, then the
     * profile cycle or an angle-specific clip, then two fixed fallbacks, throwing if none exists.
     */
    private fun setAnimationState() {
        val actor = host().spineActor()
        
        // Diagnostic text grows with each failed attempt and is used only in the exception at the
        // end.
        var message = "\ncmd=" + cmd +
        "\nrenderer=" + host().renderer() +
        "\nactor=" + host().displayActor().name +
        "\ndisposed=" + host().spineActor().isDisposed +
        "\nskeleton=" + host().spineActor().spineObject.atlasSkeletonsHash +
        "\nhandle=" + host().spineActor().spineObject.skeletonHandle +
        "\nisLoaded=" + host().spineActor().spineObject.isLoaded() +
        "\nuseOmnidirectionalMovement="  + host().spineActor().hasFortyFiveAnim

        val activity = host().spineActor().script
        val hasTarget = activity?.target() != null
        if (actor is HumanActor && hasTarget) {
            val animName = actor.toGaitAnimation(actor.getDirectionSuffix())
            host().animationState().play(0, PlayOptions(name = animName))
            host().markDirty(true)
            return
        }
        
        // Try the profile cycle animation first
        var animName: String = host().spineActor().toGaitAnimation(host().spineActor().getDefaultSuffix())
        message += "\ntrying #1 animName=\"${animName}\"..."

        // With omnidirectional movement, prefer the animation for the walking angle if it exists
        if (host().spineActor().hasFortyFiveAnim) {
            val dir = computeDirVec().normalized()
            // Back view means the direction's view y is above -0.1; arcDegrees is the angle from
            // horizontal in degrees (57.29578 degrees per radian), e.g. direction (0.6, 0.8) gives
            // about 53.1.
            val isBackView = dir.values[1] > -0.1f
            val arcDegrees = acos(abs(dir.values[0])) * 57.29578f
            val directionAnimName = host().directionAnimName(arcDegrees, isBackView)
                ?: actor.toGaitAnimation(GaitHelper.gaitNameFor(direction))
            if (actor.spineObject.state.hasAnimation(directionAnimName)) {
                animName = directionAnimName
            }
        }

        // check #1
        if (host().skeleton().state.hasAnimation(animName)) {
            // With no animation on track 0, it plays directly and playAnim sets the direction.
            if (host().spineActor().animName[0] == "") {
                this.playAnim(animName)
                return
            }
            
            // Grandpa only flips its hand track here when the direction changes; playAnim then
            // assigns the new direction.
            if (actor is Grandpa) {
                if (actor.direction != resolveDirection()) {
                    actor.flipHandTrack()
                }
            }
            else {
                actor.direction = this.resolveDirection()
            }
            this.playAnim(animName)
            return
        }

        message += "\nfailed with animName=\"${animName}\""
        // The second attempt picks a fixed clip by facing and plays it with no mix.
        animName = if (host().facing() == Direction.LEFT) "walk_normal" else "walk_flip"
        message += "\ntrying #2 animName=\"${animName}\"..."
        // check #2
        if (!host().skeleton().state.hasAnimation(animName)) {
            message += "\nfailed with animName=\"${animName}\""
            animName = host().spineActor().getWalkGaitName()
            message += "\ntrying #3 animName=\"${animName}\"..."
            // check #3
            if (!host().skeleton().state.hasAnimation(animName)) {
                message += "\nfailed with animName=\"${animName}\""
                Logger.putString("gaitName", host().spineActor().gaitName)
                Logger.putString("gaitResolved.animName", host().spineActor().activeGait.animationName)
                Logger.putString("profileCycleName", host().spineActor().getDefaultSuffix())
                throw IllegalStateException(
                    host().displayActor().name + ".setState() Can't find animation to move" + message
                )
            } else {
                host().animationState().play(0, PlayOptions(name = animName))
                host().markDirty(true)
                return
            }
        } else {
            host().animationState().play(0, PlayOptions(name = animName, mixDuration = 0f))
            host().markDirty(true)
            return
        }

    }

    /**
     * A direction change always restarts the track; otherwise an identical playing animation is
     * kept when keepAnim is set.
     */
    private fun playAnim(animName: String) {
        if (host().displayActor().direction != this.resolveDirection()) {
            host().displayActor().direction = this.resolveDirection()
        } else {
            val track = host().spineActor().trackEntries[0]
            val sameSource = track != null && track.animationName == animName && track.isPlaying()
            if (keepAnim && sameSource) {
                return
            }
        }
        val actor = host().spineActor()
        val entry = checkNotNull(
            host().animationState().play(0, PlayOptions(name = animName, loop = true, mixDuration = 0f))
        )
        // Gaits other than run start at the frame for the current direction index, so the cycle
        // phase matches the heading.
        if (actor.gaitName != "run") {
            entry.frame = actor.getDirectionFrame(entry, actor.directionIndex)
        }
        listener?.onTrackSet(entry)
        listenForCompletion(entry)
        // Updates the skeleton with zero time right after the track change.
        host().skeleton().update(0f)
    }

    // Tells the gait's listener of each loop the walk track completes while this walk runs on it.
    private fun listenForCompletion(entry: SpineTrackEntry, loop: Int = 0) {
        // Re-registers itself with loop plus one on each completion, so the listener sees 0, 1, 2
        // and so on. The chain stops once the task is finished or cancelled, or once track 0 holds
        // a different entry.
        entry.runOnComplete {
            if (!isFinished && !isCancelled && actor().trackEntries[0] === entry) {
                listener?.onTrackComplete(entry, loop)
                listenForCompletion(entry, loop + 1)
            }
        }
    }

    // Plays the walk cycle for a fixed number of half cycles and computes the destination from it.
    private fun initMoveTrack() {
        // Counted walks run only with the pivot hidden; stepFinish checks the same.
        check(actor().isPivotHidden())

        val spineActor = host().spineActor()
        val activity = spineActor.script
        val hasTarget = activity?.target() != null
        // Same choice order as setAnimationState: a targeted human's direction suffix, then the
        // angle gait, then the profile cycle.
        val animName: String = if (spineActor is HumanActor && hasTarget) {
            host().markDirty(true)
            spineActor.toGaitAnimation(spineActor.getDirectionSuffix())
        } else if (spineActor.hasFortyFiveAnim) {
            spineActor.toGaitAnimation(GaitHelper.gaitNameFor(direction))
        } else {
            spineActor.toGaitAnimation(spineActor.getDefaultSuffix())
        }
        val track = spineActor.trackEntries[0]
        val sameSource = track != null && track.animationName == animName && track.isPlaying()
        // Restarts the track unless keepAnim is set and the same animation is already playing, so
        // an unchanged walk keeps its phase.
        if (!keepAnim || !sameSource) {
            if (track != null && track.isPlaying()) track.stop()
            val entry = checkNotNull(
                host().animationState().play(0, PlayOptions(name = animName, loop = true, mixDuration = 0f, timeScale = timeScale))
            )
            startFrame = 0
            if (spineActor.gaitName != "run") {
                startFrame = spineActor.getDirectionFrame(entry, spineActor.directionIndex)
            }
            entry.frame = startFrame
            listener?.onTrackSet(entry, startFrame)
            listenForCompletion(entry)
        }
        if (GaitHelper.isGroundGait(direction)) {
            val gaitDuration = spineActor.trackZeroEntry.trackDuration
            val speed = spineActor.stepLength(gaitDuration)
            val dest = this.destination
            // Goal x is the start plus distance per cycle times count over play speed; e.g. 30, 4
            // and timeScale 2 give start plus 60. Goal z keeps a given destination z or the start
            // z.
            val finish = Vec2(
                startPos.values[0] + speed * loopCount / timeScale,
                dest?.values?.get(1) ?: startPos.values[1]
            )
            check(!finish.values[0].isNaN())
            this.destination = finish
        }
        else {
            val normDur = spineActor.trackZeroEntry.trackDuration
            val cameraRelative = spineActor.getMoveVector(direction, normDur)
            val projector = spineActor.requireProjector()
            check(!startPos.values[0].isInfinite())
            val startScreen = projector.project(startPos)
            // For view headings, the per-cycle screen vector is scaled the same way, added to the
            // projected start, and unprojected into the goal.
            val finishScreen = startScreen + (cameraRelative * loopCount.toFloat()) / timeScale
            val worldFinish = projector.unproject(finishScreen)
            check(!worldFinish.values[0].isNaN())
            destination = worldFinish
        }
        // Recomputed because the destination was just replaced.
        viewFinish = actor().requireProjector().project(this.getDestination())
        host().skeleton().update(0f)
    }

    /**
     * Moves one step, then completes after loopCount half cycles, or earlier on arrival when
     * pendingArrive is set.
     */
    private fun stepFinish(dt: Float) {
        val actor = actor()
        check(actor.isPivotHidden())
        moveStep(dt)
        // Every half of the cycle counts as one pass.
        val halfCount = actor.trackZeroEntry.frameCount / 2
        // E.g. frameCount 24 gives halfCount 12, and startFrame 6 with currentFrame 30 gives pass
        // 2, which completes a move with loopCount 2 after snapping x to the goal.
        val pass = (actor.trackZeroEntry.currentFrame - startFrame) / halfCount
        if (pass >= loopCount) {
            actor.worldX = (this.getDestination().values[0])
            complete()
        } else if (pendingArrive && actor.reachedTarget()) {
            markFinished()
        }
    }

    override fun onStart() {
        super.onStart()

        // An unspawned actor throws in debug builds unless it is disposed; otherwise the error is
        // only reported and the start goes on.
        if (!actor().isSpawned()) {
            Logger.putString("actor.name", host().displayActor().name)
            Logger.putString("script.id", host().scriptId())
            Logger.putBoolean("script.isRunning", host().isRunning)
            Logger.putInt("finishNode", finishNode)
            Logger.putBoolean("actor.isDisposed", actor().isDisposed)
            val e = IllegalStateException("Actor ${host().spineActor().name} is not spawned")
            if (Config.DEBUG && !actor().isDisposed) {
                throw e
            } else {
                Logger.captureException(e)
            }
        }

        listener = actor().activeGait.listenerFactory()?.invoke(this)

        actor().isStanding = false
        // A tiny positive start makes the first wrappedLoop hit come when progress crosses 0.5.
        lastProgress = Float.MIN_VALUE
        finishName?.let {
            actor().gaitName = it
        }
        finishSource?.let { src ->
            if (src.isFixed()) {
                pendingArrive = true
            } else {
                destination = src.resolveAt(host().spineActor())
            }
        }
        val projector = actor().requireProjector()
        check(!actor().worldX.isNaN())
        check(!actor().worldX.isInfinite())
        startPos = host().position()
        check(!startPos.values[0].isNaN())
        check(!startPos.values[0].isInfinite())
        viewStart = projector.project(startPos)
        check(!viewStart.values[0].isInfinite())
        viewPos = viewStart
        if (this.hasDestination()) {
            viewFinish = projector.project(this.getDestination())
        }
        // Uses the current position, not startPos, though both are read at this point.
        worldOrt = if (hasDestination()) (this.getDestination() - host().position()).normalized() else Vec2(Direction.sign(host().displayActor().direction) * 1f, 0f)
        direction = if (hasDestination()) {
            val dirVec = computeDirVec()
            // Heading in degrees from the view-space direction with +y deeper, e.g. (0, 1) gives
            // 90.
            GaitHelper.directionIndexFor(atan2(dirVec.values[1], dirVec.values[0]) * 57.29578f)
        } else {
            actor().getCurrentAngle()
        }

        // When the actor already stands at its target, the move finishes without animating.
        if (actor().isPivotHidden() && pendingArrive && actor().reachedTarget()) {
            markFinished()
            return
        }

        // Counted walks skip the turn and animation choice below.
        if (loopCount != -1) {
            initMoveTrack()
            return
        }

        if (this.hasDestination() && this.getDestination().values[1] > 2000f) {
            Logger.putString("actor.name", host().displayActor().name)
            Logger.putFloat("z", this.getDestination().values[1])
            throw IllegalStateException("Unexpectedly large z")
        }

        host().setBusy(false)
        if (offsetLength > 1e-6f) {
            host().setBusy(false)
            offset = Vec2.fromAngle(offsetLength)
        }
        if (!showActor) {
            return
        }
        host().displayActor().isVisible = true
        val needTurn = hasDestination() && resolveDirection() != host().facing()
        // A needed turn goes straight to the walk when omniMove is set or the host is already
        // turning.
        val turnStraight = (omniMove || host().isTurning()) && needTurn
        if (host().spineActor().hasTurnAnim && needTurn && !turnStraight) {
            val isBackView = normalizedDir().values[1] > -0.1f
            val arcDegrees = acos(abs(normalizedDir().values[0])) * 57.29578f
            var directionAnimName = host().directionAnimName(arcDegrees, isBackView)
            directionAnimName = directionAnimName ?: actor().toGaitAnimation(GaitHelper.gaitNameFor(direction))
            // Transition clips from the animation now on track 0 to the target direction clip.
            val animationNames = host().spineActor().getTransitionAnimations(host().spineActor().animName[0], directionAnimName)
            if (animationNames != null) {
                if (host().skeleton().state.hasAnimation(animationNames[0])) {
                    if (animationNames.size > 1) {
                        val secondEntry = host().animationState()
                            .play(0, PlayOptions(name = animationNames[1], loop = false, alwaysSet = true))
                        if (secondEntry != null) {
                            // The walk holds (paused) while the turn clip plays.
                            paused = true
                            secondEntry.runOnComplete {
                                // After the turn clip: unpause, flip the direction, and if the
                                // first clip was the turn gait, set x velocity from current speed
                                // and facing over motion speed, scaled for walk. Then choose the
                                // walk animation.
                                host().renderer().renderThread.post { paused = false; host().spineActor().direction = Direction.flip(host().spineActor().direction); if (animationNames[0] == host().spineActor().toGaitAnimation("turn")) { host().motion().velocity().values[0] = actor().currentSpeed * Direction.sign(host().facing()) / host().motion().speed(); if (host().spineActor().gaitName == "walk") host().motion().velocity().values[0] *= host().spineActor().gaitScale * Config.speedScale() }; setAnimationState() }
                            }
                        }
                    }
                    // Returns whenever the first transition clip exists, whether or not a second
                    // clip was played.
                    return
                }
                else {
                    if (host().spineActor().isDebugLogging || !host().spineActor().isActivated) {
                        p("=== WARNING: ${host().displayActor().name}: no full flip animation found from: \"${host().spineActor().animName[0]}\" to \"${directionAnimName}\". Animation can look weird")
                    }
                }
            }
            val displayActor = host().displayActor()
            if (displayActor is HumanActor) {
                // Humans flip through a callback that chooses the walk animation afterward; other
                // actors choose it at once.
                displayActor.flipWithCallback(isBackView, directionAnimName) { setAnimationState() }
            } else {
                setAnimationState()
            }
        }
        else {
            setAnimationState()
        }
    }

    override fun onUpdate(delta: Float) {
        // Any coordinate beyond 20000 in size, or a negative z, is reported with context and
        // throws.
        if (abs(actor().worldX) > 20000f || abs(actor().worldZ) > 20000f || actor().worldZ < 0f) {
            Logger.putString("actor", actor().name)
            Logger.putString("script", host().scriptId())
            Logger.putFloat("worldX", actor().worldX)
            Logger.putFloat("worldZ", actor().worldZ)
            Logger.putBoolean("toCheckExit", pendingArrive)
            Logger.putString("view.transform", host().spineActor().landscapeView.toString())
            throw IllegalStateException("worldX or worldZ is out of bounds")
        }
        // Frame time is capped at 0.1 so a long frame cannot move the actor far in one step.
        val dt = min(delta, 0.1f)
        if (this.paused) {return}

        val track = actor().trackEntries[0]
        if (track != null && track.isPlaying()) {
            require(track.timeScale > 0.0001f) {"time scale is 0"}

            // A looping task ends on the first loop wrap that wrappedLoop reports.
            if (this.isLooping() && wrappedLoop(track)) {
                this.finish()
                return
            }

            if (loopCount != -1) {
                stepFinish(dt); return
            }

            if (reverseTail) {
                val currentFrame = track.currentFrame
                val halfFrameNumber = track.frameCount / 2

                if (loop) {
                    if (actor().gaitName == "walk" && actor().isStanding && checkFrames) {
                        // Stops when the frame passes the half-cycle frame; e.g. frameCount 24
                        // gives half 12, and lastFrame 10 with currentFrame 13 stops.
                        if ((this.lastFrame <= halfFrameNumber && halfFrameNumber <= currentFrame) || track.isComplete()) {
                            track.stop()
                            complete()
                            return
                        }
                    } else if (track.isComplete() || !track.isPlaying()) {
                        complete()
                        return
                    }
                }

                lastFrame = currentFrame
            }
            else {
                val movesInView = host().spineActor().hasFortyFiveAnim && !GaitHelper.isGroundGait(direction)
                if (hasDestination() && !movesInView) {
                    // Progress is the ratio of view-space distance moved to the view-space
                    // distance to the goal; 1 or more means the goal is reached.
                    val diff = host().toViewSpace(this.getDestination()) - host().toViewSpace(startPos)
                    val diffMoved = host().toViewSpace(host().position()) - host().toViewSpace(startPos)
                    val moveSpriteDistance = sqrt(diff.values[0] * diff.values[0] + diff.values[1] * diff.values[1])
                    val spriteDistance = sqrt(diffMoved.values[0] * diffMoved.values[0] + diffMoved.values[1] * diffMoved.values[1])
                    if (spriteDistance / moveSpriteDistance >= 1f) {
                        host().motion().decay(dt)
                        if (!loop) {
                            complete()
                            return
                        } else {
                            // Let the current cycle play out before finishing
                            reverseTail = true
                            track.setLoop(false)
                            // Keeps trackTime within one cycle so the now non-looping track
                            // completes at the end of this cycle; e.g. 5.3 over duration 2 becomes
                            // 1.3.
                            track.trackTime = track.trackTime % track.trackDuration
                        }
                    }
                }
            }

            if (actor().isPivotHidden()) {
                moveStep(dt)
                if (pendingArrive && actor().reachedTarget()) { markFinished(); return }
            }
            else {
                // The steering target runs along worldOrt by animation progress, plus a
                // perpendicular part scaled by walk speed and facing; motion moves toward it and
                // then decays.
                val alongAxis = this.worldOrt * host().spineActor().animationProgress
                val crossAxis = Vec2(-this.worldOrt.values[1], this.worldOrt.values[0]) * (host().walkSpeedScale() * Direction.sign(host().facing()))
                val target = alongAxis + crossAxis
                host().motion().moveTo(target, host().motion().speed(), dt)
                host().motion().decay(dt)
            }

            lastFrame = track.currentFrame
        }
        else {
            // A missing or stopped track ends the task.
            this.finish()
        }
    }

    /**
     * Seconds left to the goal; NaN without a destination.
     */
    fun remainingTime(): Float {
        if (!(hasDestination())) {
            return Float.NaN
        }
        if (actor().isPivotHidden()) {
            // With the pivot hidden, this is the signed x still to go over the step length; past
            // the goal it turns negative.
            return (this.getDestination().values[0] - actor().worldX) / actor().
            getStepLength()
        }
        val horizontalRemaining = this.getDestination() - actor().worldPositionXZ
        val xz2 = horizontalRemaining.values[0] * horizontalRemaining.values[0]
        val horizontalDistance = sqrt(xz2 + horizontalRemaining.values[1] * horizontalRemaining.values[1])
        var currentSpeed = host().motion().velocity().length()
        if (abs(currentSpeed - 0f) < 1e-6f) {
            // With no velocity, speed is estimated from animation progress, raised in inertia
            // mode; if that is also zero, 0 is returned.
            currentSpeed = actor().animationProgress * 0.5f
            if (host().motion().mode() == InertiaMode.INERTIA) {
                currentSpeed *= 1.35f
            }
        }
        if (abs(currentSpeed - 0f) < 1e-6f) {
            return 0f
        }
        val effectiveSpeed = actor().baseSpeed * host().speedFactor() * currentSpeed
        return horizontalDistance / effectiveSpeed
    }

    fun getFinishNode(): Int {
        return finishNode
    }

    /**
     * Resolution order: destination, with a NaN z filled from the terrain or the actor, then the
     * finish node plus offset, else throw. E.g. (50, NaN) on plain ground gives (50, worldZ).
     */
    fun getDestination(): Vec2 {
        val dest = destination
        if (dest != null) {
            return if (dest.values[1].isNaN()) {
                // Only x is given: z comes from the terrain or stays the actor's
                if (actor().terrainMode() != TerrainMode.Kind.GROUND.id) {
                    Vec2(dest.values[0], actor().terrain().heightAt(dest.values[0]))
                } else {
                    Vec2(dest.values[0], actor().worldZ)
                }
            } else {
                dest
            }
        } else if (finishNode == -1) {
            throw IllegalStateException("No destination")
        } else {
            return host().nodes().node(finishNode).position().plus(offset)
        }
    }

    /**
     * A non-null destination decides alone, so a NaN x means none even when a finish node is set.
     */
    fun hasDestination(): Boolean {
        val dest = destination
        return if (dest != null) {
            !dest.values[0].isNaN()
        } else {
            finishNode != -1
        }
    }

    fun setFinishNode(value: Int) {
        finishNode = value
    }

    /**
     * Null falls back to the finish node in getDestination and hasDestination.
     */
    fun setDestination(value: Vec2?) {
        destination = value
    }

    fun setOffset(value: Vec2) {
        offset = value
    }

    /**
     * -1 turns counted mode off; onStart and onUpdate both read this value.
     */
    fun setLoopCount(i: Int) {
        loopCount = i
    }

    fun setPendingArrive(value: Boolean) {
        pendingArrive = value
    }

    fun setStopOnFinish(value: Boolean) {
        stopOnFinish = value
    }

    fun setLoop(value: Boolean) {
        loop = value
    }

    fun setFinishName(s: String?) {
        finishName = s
    }

    fun isStopOnFinish(): Boolean {
        return stopOnFinish
    }

    /**
     * Read only when the counted walk track is built.
     */
    fun setPlayScale(f: Float) {
        timeScale = f
    }

    fun setCheckFrames(value: Boolean) {
        checkFrames = value
    }

    fun setOmniMove(value: Boolean) {
        omniMove = value
    }

    fun setSnapOrigin(value: Boolean) {
        snapOrigin = value
    }
}
