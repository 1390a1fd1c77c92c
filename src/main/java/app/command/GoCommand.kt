/*
 * Plans one move of the owner toward a destination and runs it as a queue of smaller tasks. The
 * destination can be a node plus an offset, a fixed point, or an x-only point whose second
 * coordinate is NaN. onStart resolves the destination and measures the distance, angle octant and
 * side. It then builds the subtasks: posture change, rotation or turn, leading leg, move, arrive,
 * event and marker tasks. It puts them at the front of the owner's task queue and finishes at
 * once. The setters only take effect if called before onStart, which reads every option once.
 */
package app.command

import app.actor.Angle8
import spots.Spot.Type as LevelId
import app.creature.Creature
import app.creature.CreatureScript
import app.creature.Posture
import app.figure.FigureActor
import app.grandpa.Grandpa
import app.math.Direction
import app.math.Vector2
import app.motion.Side
import app.path.PathMode
import reporting.ErrorReporter as ErrorContext
import app.task.ActionTask
import app.task.AnimTask as AnimationTask
import app.task.Task
import app.village.human.HumanActor
import app.village.human.ScriptHuman as HumanScript
import app.village.human.Rotation
import app.winter.actions.DebugDestinationActor
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt
import rs.core.MpLogger
import rs.core.formatStackTrace
import rs.core.p

/**
 * A targetId of -1 means there is no node target. Otherwise offset is added to the node's position
 * when the task starts.
 */
class GoCommand(private val targetId: Int, private val offset: Vector2) : Task() {
    constructor(targetId: Int) : this(targetId, Vector2())
    
    /**
     * Fixed-point target. targetId stays -1, so describe prints the destination.
     */
    constructor(finishPos: Vector2) : this(-1, Vector2()) {
        destination = Vector2(finishPos)
    }

    /**
     * Only x is known here. onStart fills the NaN second coordinate from actor.worldZ on the FLAT
     * level, and from the terrain height at x elsewhere.
     */
    constructor(x: Float) : this(-1, Vector2()) {
        destination = Vector2(x, Float.NaN)
    }
    
    /**
     * A task with no target passes the check in onStart only if setForceFinish(true) is called
     * first, as Factory.create does.
     */
    constructor() : this(-1, Vector2()) {
        hasTarget = false
    }

    /**
     * Null for target-less tasks. For node targets it is filled in onStart from the node position
     * at start time.
     */
    private var destination: Vector2? = null
    private var hasTarget = true

    /**
     * Stays -1 unless computed by step planning or preset by Factory.create. A value of 0 or less
     * gives a MoveScript with no step count.
     */
    private var stepCount = -1

    private var forceFinish = false
    private var pathMode: PathMode = PathMode.CLOSEST_TO_DST
    /**
     * Zero means no final facing was requested. onStart only plans a post-move turn when this is
     * non-zero.
     */
    private var targetDirection = 0

    private var waitCycle = false
    private var exact = false
    private var allowRun = true

    private var withStop = false
    private var turnEnabled = true
    /**
     * Zero means undefined. onStart sets Side.defaultValue() when the actor has legs and none was
     * given.
     */
    private var leadingLeg = 0
    /**
     * Built on first read only. The last queued task reads it, so the marker is created even when
     * debugging is off.
     */
    private val indicatorLazy: Lazy<DebugDestinationActor> = lazy { DebugDestinationActor(context().landscape) }
    private val debugEnabled = MpLogger.rd

    private val indicator: DebugDestinationActor
        get() = indicatorLazy.value

    private fun addTurn(tasks: MutableList<Task>, direction: Int) {
        val task = createTurn(direction)
        tasks.add(task)
    }

    /**
     * Only CreatureScript and HumanScript owners can turn. Any other owner raises an error.
     */
    private fun createTurn(direction: Int): Task {
        val owner = owner()
        return when (owner) {
            is CreatureScript -> owner.TurnTask(direction)
            is HumanScript -> owner.TurnTask(direction)
            else -> error("Unexpected")
        }
    }


    /**
     * Finds which leg takes step number stepCount by alternating from the leading leg, then reads
     * that leg's length from the step-length curve. Example: leading leg index 0 and stepCount 3
     * give (0 + 3) % 2 = 1, the other leg.
     */
    private fun stepDistance(stepCount: Int): Float {
        if (stepCount < 0) {
            throw IllegalArgumentException("Unexpected stepCount")
        }
        var leadingLeg = this.leadingLeg
        // A stopped actor, or one with no leading leg set, starts from the leg it currently stands
        // on.
        if (!owner().actor().isMoving() || leadingLeg == 0) {
            leadingLeg = owner().actor().currentLeg()
        }
        if (leadingLeg == 0) {
            throw IllegalStateException("leadingLeg undefined")
        }
        val leg = Side.of(Side.fromIndex((Side.indexOf(leadingLeg) + stepCount) % 2))
        val walkCurve = owner().actor().stepLengthCurve() ?: error("Required value was null.")
        return walkCurve.value(owner().actor().legKey(leg))
    }

    /**
     * Takes the part of the current animation name before '/', so "run/loop" gives "run". An empty
     * prefix falls back to the gait name.
     */
    private fun walkAnimation(): String {
        val prefix = owner().actor().animName[0].substringBefore('/')
        return if (prefix.length == 0) owner().actor().gaitName else prefix
    }

    override fun onStart() {
        // Node targets are resolved once here. Later movement of the node does not change
        // destination.
        if (this.targetId != -1) {
            destination = Vector2(
                owner().nodes().node(targetId).position().add(this.offset)
            )
        }
        val actor = owner().actor()
        if (!actor.isSpawned()) {
            throw IllegalArgumentException("Actor ${(actor.name)} is not spawned")
        }
        actor.updateAnimationCapabilities()
        // A task with no target must be told to force finish, or it would have nothing to stop it.
        check(hasTarget || forceFinish)
        val commands = mutableListOf<Task>()
        // Creatures that are not standing get a posture change queued first, ahead of any
        // movement.
        val creatureScript = owner() as? CreatureScript
        if (creatureScript != null) {
            if (creatureScript.postureControl().currentPosture() != Posture.STAND) {
                commands.add(creatureScript.postureControl().changePosture(Posture.STAND))
            }
        }
        if (this.leadingLeg == 0 && actor.hasLegs()) {
            setLeadingLeg(Side.defaultValue())
        }
        val pos = destination
        // This writes into destination itself, so every later step and describe sees the filled
        // height.
        if (pos != null && pos.coords()[1].isNaN() && actor.levelId() == LevelId.Preset.FLAT.id()) {
            pos.coords()[1] = actor.worldZ
        }
        var reverse = false
        // The debug marker gets a copy whose NaN height is replaced by the terrain base. The real
        // destination stays unchanged.
        if (this.debugEnabled && pos != null) {
            val parent = actor.requireParent()
            parent.addChild(this.indicator)
            val clone = pos.copy()
            if (clone.coords()[1].isNaN()) {
                clone.coords()[1] = actor.terrain().baseZ()
            }
            this.indicator.setWorldPositionXZ(clone)
        }
        var direction = actor.direction
        var angle8 = Angle8.fromDirection(direction)
        var distance = Float.NaN
        var toDestination: Vector2? = null
        if (pos != null) {
            // A NaN left here can only be off the FLAT level, because on FLAT it was filled above.
            val destination = if (pos.coords()[1].isNaN()) {
                if (actor.levelId() == LevelId.Preset.FLAT.id()) {
                    error("Check failed.")
                }
                // Off the FLAT level, a NaN second coordinate takes the surface height at the
                // target x.
                Vector2(pos.coords()[0], actor.terrain().heightAt(pos.coords()[0]))
            } else pos
            val e2 = destination.sub(owner().position())
            toDestination = e2
            distance = sqrt(e2.coords()[0] * e2.coords()[0] + e2.coords()[1] * e2.coords()[1])
            // Within 1 unit the actor is snapped onto the destination. A final turn is appended to
            // the end of the queue and nothing else is planned.
            if (distance <= 1.0f) {
                actor.setWorldPositionXZ(destination)
                if (actor.direction != this.targetDirection && Side.isDefined(this.targetDirection)) {
                    owner().tasks().add(createTurn(this.targetDirection))
                }
                finish()
                return
            }
            // reverse is true when the horizontal side of travel differs from the way the actor
            // faces now.
            val v = owner().delta(owner().actor().worldPositionXZ, destination)
            reverse = Side.fromX(v.coords()[0]) != actor.direction
            direction = Side.fromX(v.coords()[0])
            // radians to degrees
            angle8 = Angle8.fromDegrees(atan2(v.coords()[1], v.coords()[0]) * 57.29578f)
            // For a horizontal octant only the x gap counts. Example: a gap of (30, 4) gives 30.27
            // first, then 30.
            distance = sqrt(e2.coords()[0] * e2.coords()[0] + e2.coords()[1] * e2.coords()[1])
            if (Angle8.isHorizontal(angle8)) {
                distance = abs(e2.coords()[0])
            }
            // Any second coordinate above 2000 is rejected. The actor name, value and construction
            // stack go into the error context before the throw.
            if (destination.coords()[1] > 2000.0f) {
                ErrorContext.putString("actor.name", owner().actor().name)
                ErrorContext.putFloat("z", destination.coords()[1])
                constructionStack()?.let {
                    ErrorContext.putString("construction stack", formatStackTrace(it))
                }
                throw IllegalStateException("Unexpectedly large z")
            }
        }

        p("CommandGo(), pos=${owner().position()}, dst=${pos}, actor.levelId=${actor.levelId().value} actor.name=${actor.name}, angle8=${angle8}, withStop=${this.withStop}")
        val walkCycle = owner().actor().walkCycle()
        val walkCycleDescriptor = walkCycle?.descriptor()
        val hasWalkCycle = walkCycleDescriptor != null
        // A human actor with a walk cycle is rotated first when the target octant differs from its
        // current angle.
        var animationChangeToRotate = false
        if (actor is HumanActor) {
            if (walkCycleDescriptor != null) {
                if (Angle8.isVertical(angle8) && !walkCycleDescriptor.allowsVertical()) {
                    error("CommandGo attempting vertical angle motion")
                }
                val currentAngle8 = Angle8.fromDegrees(actor.getCurrentAngle().toFloat())
                p("CommandGo(), angle8=${angle8}, currentAngle8=${currentAngle8}")
                animationChangeToRotate = hasWalkCycle && angle8 != currentAngle8
            }
        }
        // Turn before walking only under forced update, a non-zero distance, a side that differs
        // from the current facing, and turning enabled.
        val turnFirst = actor.isForceUpdate() && distance > 1.0E-6f && direction != owner().facing() && this.turnEnabled
        val expectDirection = this.targetDirection
        // A final turn is needed when a target direction is set and differs from the side of
        // travel.
        val animationChangeToPostTurn = actor.isForceUpdate() && expectDirection != 0 && direction != expectDirection && this.turnEnabled
        // Arrival tolerance is 5 units, or 1e-6 when exact. With no destination distance stays
        // NaN, so closeEnough is false and a move is still planned.
        val closeEnough = distance < (if (!this.exact) 5f else 1.0E-6f)
        // Example: distance 3, not exact, no final turn: the task finishes without queuing
        // anything.
        if (!(animationChangeToPostTurn || !closeEnough)) {
            finish()
            return
        }
        // A rotation starts on the right leg. Moving or turning first uses the leading leg.
        // Otherwise no leg task is made.
        val leg = if (animationChangeToRotate) {
            val legStep = LeadingLegTask()
            legStep.setLeg(actor.legFor(Direction.RIGHT))
            legStep
        } else if (owner().actor().isMoving() || turnFirst) {
            val legStep = LeadingLegTask()
            legStep.setLeg(this.leadingLeg)
            legStep
        } else null
        var playScale = 1.0f
        var xWalkLengthAfterDst = 0.0f
        // Stop planning needs withStop, a known distance, and a target still out of tolerance.
        if (this.withStop && !distance.isNaN() && !closeEnough) {
            // The arrival clip is looked up as the gait's "stop", then "end", then for humans the
            // direction suffix plus "_end". The last name is not checked.
            var arrivalCycleName = owner().actor().toGaitAnimation("stop")
            if (!owner().skeleton().state.hasAnimation(arrivalCycleName)) {
                arrivalCycleName = owner().actor().toGaitAnimation("end")
            }
            if (!owner().skeleton().state.hasAnimation(arrivalCycleName)) {
                if (actor is HumanActor) {
                    arrivalCycleName = actor.toGaitAnimation(actor.getDirectionSuffix() + "_end")
                }
            }
            val followCycleName = actor.toGaitAnimation(actor.moveCycleName())
            if (!owner().skeleton().state.hasAnimation(followCycleName)) {
                error("anim not found $followCycleName, actor=${actor.name}")
            }
            val length = actor.spineObject.state.getAnimationDuration(followCycleName)
            if (!(length > 1.0E-3f)) {
                throw IllegalArgumentException("move cycle is too short")
            }
            // This is the default walk length of the arrival. The step planning below replaces it
            // for step-based actors.
            xWalkLengthAfterDst = owner().actor().animationDistance(arrivalCycleName)
            val stepOffsetCurve = actor.startOffsetCurve()
            var stepOffset = 0.0f
            if (stepOffsetCurve != null && leg != null) {
                stepOffset = stepOffsetCurve.value(this.leadingLeg)
            }
            val walkCurve2 = actor.stepLengthCurve()
            if (actor.isStepBased() && walkCurve2 != null) {
                val stepLength = abs(actor.stepLength(length))
                // Without running, steps advance two at a time, so stepCount stays even and the
                // same leg leads at the end.
                val stepIncrement = if (this.canRun()) 1 else 2
                // Example: distance 100, stepOffset 0, stepLength 20 and running give stepCount 5.
                // If each step is 20, the after-length is 0 + 100 + 20 = 120.
                this.stepCount = ((distance - stepOffset) / (stepIncrement * stepLength)).toInt() * stepIncrement
                var lastStepBeforeDst = this.stepDistance(this.stepCount)
                var stepCountAfterDst = this.stepCount
                var walkLengthAfterDst = stepOffset + stepCountAfterDst * stepLength + lastStepBeforeDst
                var walkLengthBeforeDst: Float
                if (walkLengthAfterDst < distance) {
                    stepCountAfterDst += stepIncrement
                    xWalkLengthAfterDst = this.stepDistance(stepCountAfterDst)
                    walkLengthBeforeDst = walkLengthAfterDst
                    walkLengthAfterDst = stepOffset + stepCountAfterDst * stepLength + xWalkLengthAfterDst
                } else {
                    walkLengthBeforeDst = walkLengthAfterDst
                    xWalkLengthAfterDst = lastStepBeforeDst
                }
                // If the shorter plan still overshoots, back off one increment. In the example
                // stepCount becomes 4 and the before-length 0 + 80 + 20 = 100.
                if (this.stepCount > 0 && walkLengthBeforeDst > distance) {
                    this.stepCount -= stepIncrement
                    lastStepBeforeDst = this.stepDistance(this.stepCount)
                    walkLengthBeforeDst = stepOffset + this.stepCount * stepLength + lastStepBeforeDst
                }
                // The after candidate must reach the target. If not, the lengths are recorded and
                // an error is raised.
                if (walkLengthAfterDst < distance) {
                    ErrorContext.putFloat("walkLengthAfterDst", walkLengthAfterDst)
                    ErrorContext.putFloat("length", distance)
                    ErrorContext.putFloat("stepLength", stepLength)
                    ErrorContext.putFloat("walkLengthBeforeDst", walkLengthBeforeDst)
                    error("CommandGo, walkLengthAfterDst > xDistance")
                }
                val path = if (this.exact) PathMode.CLOSEST_TO_DST else this.pathMode
                // The after count is used only when the before plan falls short, and either
                // AFTER_DST is chosen or the after plan ends closer. Exact mode always compares
                // closeness.
                if (walkLengthBeforeDst < distance && (path == PathMode.AFTER_DST || path == PathMode.CLOSEST_TO_DST && abs(walkLengthAfterDst - distance) < abs(walkLengthBeforeDst - distance))) {
                    this.stepCount = stepCountAfterDst
                } else {
                    xWalkLengthAfterDst = lastStepBeforeDst
                }
                if (this.exact) {
                    // This is the planned walk length over distance. For example, 120 planned over
                    // 100 plays at 1.2.
                    playScale = (stepOffset + this.stepCount * stepLength + xWalkLengthAfterDst) / distance
                    if (playScale.isInfinite()) {
                        ErrorContext.putString("actor", actor.name)
                        ErrorContext.putFloat("length", distance)
                        error("animationTimeScale is infinite")
                    }
                }
            }
        }
        if (playScale.isInfinite()) {
            error("Check failed.")
        }
        leg?.setPlayScale(playScale)
        // A rotation is followed by its leg task. Otherwise a turn and leg are queued when turning
        // first or already moving.
        if (animationChangeToRotate) {
            commands.add(ActionTask(Rotation(angle8)))
            if (leg != null) {
                commands.add(leg)
            }
        } else if (turnFirst || owner().actor().isMoving()) {
                if (turnFirst) {
                    // Needs option 0, a current walk or run clip, and a gait different from that
                    // clip. The transition is picked by gaitName; any other gait gets none.
                    if (owner().options().contains(0) && listOf("walk", "run").contains(walkAnimation()) && owner().actor().gaitName != walkAnimation()) {
                        val transition = if (owner().actor().gaitName == "walk") {
                            AnimationTask("run/to_walk")
                        } else {
                            if (owner().actor().gaitName == "run") AnimationTask("run/from_walk") else null
                        }
                        if (transition != null) {
                            transition.setDestination(pos)
                            commands.add(transition)
                        }
                    }
                    addTurn(commands, direction)
                }
                if (leg != null) {
                    commands.add(leg)
                }
        }
        // Creatures get ToggleTask(true) before the movement and ToggleTask(false) after it.
        val needIndicator = owner().actor() is Creature
        if (needIndicator) {
            commands.add(ToggleTask(true))
        }
        // Without stop planning, or without a destination, one MoveScript carries the whole move.
        // It counts steps when stepCount is above 0.
        if (!this.withStop || toDestination == null) {
            val move = if (this.stepCount <= 0) MoveScript() else MoveScript.create(this.stepCount)
            move.setSnapOrigin(this.exact)
            // Target-less moves set no finish point and end through setPendingArrive(forceFinish).
            if (this.hasTarget) {
                if (this.targetId != -1) {
                    move.setFinishNode(this.targetId)
                    move.setOffset(this.offset)
                } else if (pos != null) {
                    move.setDestination(pos)
                } else {
                    error("Unexpected destination")
                }
            }
            move.setPendingArrive(this.forceFinish)
            move.setLoop(this.waitCycle)
            move.setCheckFrames(this.canRun())
            commands.add(move)
            if (animationChangeToPostTurn) {
                this.addTurn(commands, this.targetDirection)
            }
        } else {
            // This vector points from the destination back toward the start, with length
            // xWalkLengthAfterDst. Example: a gap of (100, 0) and 20 give (-20, 0). Exact non-step
            // actors scale it by 1.4 to (-28, 0).
            var offsetToWalkedDistance = toDestination.normalized().negated().scaled(xWalkLengthAfterDst)
            if (this.exact && !actor.isStepBased()) {
                offsetToWalkedDistance = offsetToWalkedDistance.scaled(1.4f)
            }
            // With a final turn the move loops, and is omni-directional unless reverse. Exact mode
            // adds a second, non-looping move to the same point.
            if (animationChangeToPostTurn) {
                val move = MoveScript()
                move.setFinishNode(this.targetId)
                if (this.targetId != -1) {
                    move.setOffset(this.offset.sub(offsetToWalkedDistance))
                }
                move.setDestination(pos)
                move.setLoop(true)
                move.setCheckFrames(this.canRun())
                move.setOmniMove(!reverse)
                move.setPendingArrive(this.forceFinish)
                commands.add(move)
                if (this.exact) {
                    val moveWithLimit = MoveScript()
                    moveWithLimit.setFinishNode(this.targetId)
                    if (this.targetId != -1) {
                        moveWithLimit.setOffset(this.offset.sub(offsetToWalkedDistance))
                    }
                    moveWithLimit.setDestination(pos)
                    moveWithLimit.setPendingArrive(this.forceFinish)
                    commands.add(moveWithLimit)
                }
            } else if (this.stepCount > 0) {
                val move = MoveScript.create(this.stepCount)
                move.setDestination(pos)
                move.setPlayScale(playScale)
                move.setPendingArrive(this.forceFinish)
                move.setSnapOrigin(this.exact)
                move.setCheckFrames(this.canRun())
                commands.add(move)
            }
            val copy = pos
            if (copy != null) {
                // The ratio form is used only when exact, not step-based, and the distance is
                // shorter than the arrival walk. Example: 10 over 20 gives 0.5.
                val arrive = if (!this.exact || !(distance < xWalkLengthAfterDst) || actor.isStepBased()) {
                    val ending = ArriveTask(this.exact, copy)
                    ending.setPlayScale(playScale)
                    ending
                } else {
                    val ending = ArriveTask(this.exact, copy, distance / xWalkLengthAfterDst)
                    ending.setPlayScale(playScale)
                    ending
                }
                commands.add(arrive)
            }
        }
        // A looping, non-exact move without stop on a non-step actor gets an Events task. Grandpa
        // and FigureActor use alternate mode.
        if (!actor.isStepBased() && !this.withStop && !this.exact && this.waitCycle) {
            val events = Events()
            if (actor is Grandpa || actor is FigureActor) events.setAlternateMode(true) else events.setDefaultMode(true)
            commands.add(events)
        }
        if (needIndicator) {
            commands.add(ToggleTask(false))
        }
        // Always queued last. Reading indicator here constructs the marker even if debug mode never
        // did.
        commands.add(object : Task() {
            override fun describe(): String {
                return "hide indicator"
            }

            override fun onStart() {
                super<Task>.onStart()
                indicator.removeFromParent()
                finish()
            }
        })
        // Inserting at index 0 runs these tasks in list order, before anything already queued. The
        // turn appended near the destination earlier goes to the end instead.
        owner().tasks().addAll(0, commands)
        finish()
    }

    /**
     * Running needs both this task's allowRun and the context's run flag. It also sets the step
     * increment and MoveScript frame checks.
     */
    fun canRun(): Boolean = this.allowRun && context().isRunEnabled()

    fun setExact(value: Boolean) {
        this.exact = value
    }

    fun setLeadingLeg(value: Int) {
        if (this.leadingLeg == value) return
        this.leadingLeg = value
    }

    fun setPathMode(value: PathMode) {
        pathMode = value
    }

    fun setTargetDirection(direction: Int) {
        targetDirection = direction
    }

    fun setForceFinish(forceFinish: Boolean) {
        this.forceFinish = forceFinish
    }

    fun setWaitCycle(waitCycle: Boolean) {
        this.waitCycle = waitCycle
    }

    fun setWithStop(withStop: Boolean) {
        this.withStop = withStop
    }

    /**
     * Repeats the 2000 height limit on every update while this task is active.
     */
    override fun onUpdate(dt: Float) {
        val p = destination
        if (p != null) {
            if (p.coords()[1] > 2000.0f) {
                ErrorContext.putString("actor.name", owner().actor().name)
                ErrorContext.putFloat("z", p.coords()[1])
                error("Unexpectedly large z")
            }
        }
    }

    override fun describe(): String {
        return if (targetId == -1) {
            "go($destination, stop=$withStop, exact=$exact, waitCycle=$waitCycle)"
        } else {
            "go($targetId, offset=$offset, stop=$withStop, exact=$exact, waitCycle=$waitCycle)"
        }
    }

    companion object Factory {
        /**
         * A target-less go with a preset stepCount and forced finish. Without withStop, onStart
         * turns it into a step-limited MoveScript when stepCount is above 0.
         */
        fun create(stepCount: Int): GoCommand {
            val go = GoCommand()
            go.stepCount = stepCount
            go.setForceFinish(true)
            return go
        }
    }
}
