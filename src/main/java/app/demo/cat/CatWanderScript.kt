/*
 * Drives a wandering cat: onSetupPose tries, in order, a scheduled or level activity, winter play,
 * a rare UFO abduction, then one route step toward walkTarget, and handleIdleEnd chains an idle
 * script or a cat fight after that step. Grandma interactions arrive through onActivityRequested,
 * which queues a step and pauses the command processor until that step unpauses it. While
 * isActivityRunning is set, onIdleTick does nothing; otherwise it clears walkTarget and walks the
 * hidden cat to a random level.
 */
package app.demo.cat

import command.AwaitCommand
import common.ActivityGuard
import app.math.Direction
import interactions.InteractionCatFight
import interactions.InteractionGrandmaCatKnit
import interactions.InteractionGrandmaCatPlay
import kotlin.random.Random
import level.VillageLevel
import reporting.ErrorReporter
import rs.core.MpLogger
import rs.core.p
import script.ActivityBoard
import script.ActivityResponse
import script.Level
import app.scripting.Script
import script.Target
import app.task.Task
import util.Clock
import ufo.Ufo
import village.WanderTarget
import walk.LevelRouter
import walk.LevelTarget
import walk.Pose
import walk.TargetScript

class CatWanderScript(initialCat: Cat? = null) : CatScript("CatWander"), ActivityBoard.Listener {
    /**
     * Set by beginActivity and cleared by the endActivity step it queues.
     */
    private var isActivityRunning = false
    private val levelRouter = LevelRouter(this)
    /**
     * Kept across onSetupPose calls until the route ends; cleared when an activity starts and on
     * each idle tick, which decideIdle requires.
     */
    private var walkTarget: Target? = null

    init {
        setIdle(false)
        if (initialCat != null) setActor(initialCat)
    }

    /**
     * Both cats get the cat_fight activity; this cat queues the fight start and the other is
     * placed on the fight level facing the opposite way. Within isNearEnough(1) this cat sits
     * where it is and the other skips its walk.
     */
    private fun runCatFightScript(it: Task) {
        otherCat.cancelScript()
        val fight = InteractionCatFight(scriptActor(), otherCat)
        val skipWalk = isNearEnough(1)
        if (skipWalk) {
            scriptActor().stopMoving()
            scriptActor().setPose(Pose.SIT)
        }

        val activityId = "cat_fight"
        otherCat.setActivity(activityId)
        if (MpLogger.rd && otherCat.currentActivity() == otherCat.idleActivity()) {
            throw IllegalStateException("cat2 activity state broken")
        }
        if (!commandProcessor().isEmpty()) ErrorReporter.report("no commands must be on stack here")
        scriptActor().setActivity(activityId)
        pushCommand(fight.StartCommand())
        otherCat.setLevelId(fight.levelId())
        otherCat.direction = Direction.flip(fight.direction())
        otherCat.placeOnLevel()
        otherCat.setSkin("black")
        otherCat.stopMoving()
        val script = TargetScript(fight.FightTarget())
        script.setActivityId(activityId)
        script.setSkipWalk(skipWalk)
        otherCat.runScript(script)
    }

    /**
     * The clearing step is queued before the caller's own steps, since both callers add theirs
     * after calling this.
     */
    private fun beginActivity() {
        lockActor()
        isActivityRunning = true
        addStep { it -> endActivity(it) }
    }

    private fun endActivity(it: Task) {
        isActivityRunning = false
    }

    private fun resumeIdle(it: Task) {
        decideNextAction()
    }

    private fun clearCatStatus(it: Task) {
        scriptActor().clearTrack()
    }

    /**
     * Keeps the current direction except for a 10% chance of turning round, walks to a random
     * level and may start backyard play on arrival.
     */
    private fun decideIdle() {
        val levels = levelInfo().levels()
        val random = Random
        val levelId = levels.random(random).id()
        var direction = directionActor.direction
        if (random.nextFloat() < 0.1f) direction = Direction.flip(directionActor.direction)
        val walkTarget = walkTarget
        if (walkTarget != null) error("walkTarget is " + walkTarget)
        walkToLevel(levelId, direction) { afterWalk(this) }
    }

    private fun afterWalk(self: CatWanderScript) {
        self.playBackyardAction()
    }

    /**
     * A hidden cat is first put on the bench facing right and made visible. This matches
     * onActivityRequested, which accepts knitting for a hidden cat on any level.
     */
    private fun playKnitting(self: CatWanderScript, knit: InteractionGrandmaCatKnit, activityId: String, it: Task) {
        commandProcessor().setPaused(false)
        if (!scriptActor().isVisible) {
            scriptActor().setLevelId(VillageLevel.Id.BENCH)
            scriptActor().direction = Direction.RIGHT
            scriptActor().placeOnLevel()
            scriptActor().isVisible = true
        }
        ActivityGuard.setBusy(false)
        // Leftover commands are reported with their descriptions and dropped before the knit
        // target launches.
        if (!commandProcessor().isEmpty()) {
            ErrorReporter.putString("commands", commandProcessor().commands().map { command -> command.describe() }.joinToString(", "))
            ErrorReporter.report("CommandProcessor is not empty")
            scriptActor().resetCommands()
        }
        val script: Script = TargetScript(knit.KnitTarget())
        script.setActivityId(activityId)
        self.launch(script)
    }

    private fun playWithGrandma(self: CatWanderScript, play: InteractionGrandmaCatPlay, activityId: String, it: Task) {
        commandProcessor().setPaused(false)
        // Grandma play is accepted only on the tree, and the cat must still be there when this
        // queued step runs.
        check(scriptActor().levelId() == VillageLevel.Id.TREE)
        val script: Script = TargetScript(play.PlayTarget())
        script.setActivityId(activityId)
        self.launch(script)
    }

    /**
     * A cancelled or failed step chains nothing; otherwise there is a 10% chance of a cat fight
     * and 90% of an idle script.
     */
    private fun handleIdleEnd(self: CatWanderScript, it: Task) {
        if (!it.isCancelled && !it.isFailed()) {
            if (Random.nextFloat() < 0.1f) {
                self.startCatFight()
            } else {
                self.startScript(CatIdleScript())
            }
        }
    }

    private val otherCat: Cat
        get() = arena().secondCat()

    /**
     * Half the time the cat enters a random level; otherwise resetCatPosition repositions it and
     * backyard play may start.
     */
    private fun decideNextAction() {
        val random = Random
        if (random.nextFloat() < 0.5f) {
            directionActor.setLevelId(levelInfo().levels().random(random).id())
            directionActor.enterLevel()
        } else {
            resetCatPosition()
            playBackyardAction()
        }
    }

    /**
     * Priority order: a bowl with milk if its target is available, then the bench once a random 10
     * to 99 s wait since the last bench visit has passed, then an empty bowl after 30 to 59 s
     * since the last drink. With the last bench visit 50 s ago and a drawn wait of 40, 40000 ms is
     * below 50000 ms, so the bench is chosen.
     */
    private fun pickBenchActivity(): LevelTarget? {
        val milkBowl = arena().milkBowl()
        if (activityBoard().isActive("milk_bowl") && milkBowl.hasMilk()) {
            val milkTarget = MilkBowlCatActivity(arena())
            if (milkTarget.isAvailable()) return milkTarget
        }

        if (activityBoard().isActive("grandma_bench")) {
            if (Clock.now() - arena().catStats().lastBenchTime() > Random.nextInt(10, 100) * 1000L) {
                return BenchCatActivity(this)
            }
        }

        if (activityBoard().isActive("milk_bowl") && !milkBowl.hasMilk()) {
            if (Clock.now() - arena().catStats().lastMilkTime() > Random.nextInt(30, 60) * 1000L) {
                return MilkBowlCatActivity(arena())
            }
        }

        return null
    }

    /**
     * A pending schedule entry wins on any level; on the bench the bench result is final, and only
     * the tree can add a further activity.
     */
    private fun pickActivity(): Target? {
        val pending = arena().schedule().pendingFor(actor.name)
        if (pending != null) return CatSchedule.ScheduleTarget(scriptActor(), pending)

        if (currentLevelId() == VillageLevel.Id.BENCH) return pickBenchActivity()

        if (currentLevelId() == VillageLevel.Id.TREE) {
            val treeTarget = TreeCatActivity(this)
            if (treeTarget.isAvailable()) return treeTarget
        }

        return null
    }

    private fun pickMovementTarget(): Target {
        if (scriptActor().levelId() == VillageLevel.Id.BACKYARD) {
            val watchTarget = RoadWatch.WatchTarget(arena())
            // The product is positive only when the watch spot lies ahead of the cat: with a sign
            // of 1, watch x 100 and cat x 40 give 60, and then a 20% roll decides.
            if ((watchTarget.x() - scriptActor().worldX) * Direction.sign(scriptActor().direction) > 0f) {
                if (Random.nextFloat() < 0.2f) return watchTarget
            }
        }

        if (scriptActor().levelId() == VillageLevel.Id.TREE) {
            val treeTarget = TreeClimbTarget(this)
            // Climbing needs tree_shake inactive, a 20% roll and canAccept; otherwise the rest
            // check follows.
            if (!activityBoard().isActive("tree_shake")) {
                if (Random.nextFloat() < 0.2f) {
                    if (treeTarget.canAccept(owner)) return treeTarget
                }
            }
        }

        if (Random.nextFloat() < 0.5f) {
            val restTarget = findRestTarget()
            if (restTarget != null) return restTarget
        }

        return WanderTarget()
    }

    /**
     * The fight step is queued behind an await on the other cat's stopping script, so
     * runCatFightScript comes after that script ends.
     */
    fun startCatFight() {
        addCommand(AwaitCommand(otherCat.stopCurrentScript()))
        addStep { it -> runCatFightScript(it) }
    }

    fun requestNextAction() {
        addStep { it -> resumeIdle(it) }
    }

    fun playBackyardAction() {
        if (currentLevelId() == VillageLevel.Id.BACKYARD && Random.nextFloat() < 0.1f) {
            startScript(TargetScript(BackyardPlay.PlayTarget(scriptActor().direction)))
        }
    }

    /**
     * The abduction script is queued after awaiting the UFO's current script and clearing this
     * cat's track.
     */
    fun startUfoAbduction() {
        addCommand(AwaitCommand(ufo.stopCurrentScript()))
        addStep { it -> clearCatStatus(it) }
        startScript(UfoAbductionActivity.Factory())
        // The wander goes on after the visit; a cat that escaped stops running off.
        addStep { lockActor() }
    }

    /**
     * A busy cat rejects all; grandma play needs the tree, knitting needs the bench or a hidden
     * cat, and anything else passes. Accepting sets the activity, begins it, queues the
     * interaction step and pauses the command processor for that step to resume.
     */
    override fun onActivityRequested(activityId: String): ActivityResponse {
        if (scriptActor().isBusy()) return ActivityResponse.REJECT

        if (activityId == "cat_play_grandma" && scriptActor().levelId() == VillageLevel.Id.TREE) {
            val interaction = arena().interactions().current()
            // The current interaction is cast unchecked, so it must be a grandma play interaction
            // when this id arrives.
            val play = interaction as InteractionGrandmaCatPlay
            scriptActor().setActivity(activityId)
            beginActivity()
            addStep { it -> playWithGrandma(this, play, activityId, it) }
            commandProcessor().setPaused(true)
            return ActivityResponse.ACCEPT
        }

        if (activityId == "activity_knit" && (scriptActor().levelId() == VillageLevel.Id.BENCH || !scriptActor().isVisible)) {
            val levelId = scriptActor().levelId()
            val visible = scriptActor().isVisible
            p("cat before play knit, cat.levelId=$levelId, cat.isVisible=$visible")
            // Marked busy until playKnitting clears it; knitting also turns processing off, not
            // only pausing.
            ActivityGuard.setBusy(true)
            val interaction = arena().interactions().current()
            val knit = interaction as InteractionGrandmaCatKnit
            scriptActor().setActivity(activityId)
            beginActivity()
            addStep { it -> playKnitting(this, knit, activityId, it) }
            commandProcessor().setPaused(true)
            commandProcessor().setProcessing(false)
            return ActivityResponse.ACCEPT
        }
        return ActivityResponse.PASS
    }

    override fun onIdleTick(): Boolean {
        if (this.isActivityRunning) {
            return true
        }
        directionActor.isVisible = false
        walkTarget = null

        decideIdle()
        return true
    }

    val ufo: Ufo
        get() = arena().ufo()

    override fun onSetupPose() {
        if (!owner.isOnStage()) {
            resetCatPosition()
            playBackyardAction()
        }
        if (scriptActor().levelId() == Level.Id.undefined()) {
            throw IllegalStateException("level undefined")
        }

        val activityTarget = pickActivity()
        // Starting an activity forgets walkTarget, so the next walk is picked afresh.
        if (activityTarget != null && activityTarget.isAvailable()) {
            walkTarget = null
            val script: Script = TargetScript(activityTarget)
            script.setPersistent(true)
            startScript(script)
            return
        }
        // Skipped on the bench; elsewhere it needs canStart and a 10% roll, or starts whenever
        // MpLogger.rd is set.
        if (season() == "winter" && scriptActor().levelId() != VillageLevel.Id.BENCH)
            if (WinterPlayScript.canStart(scriptActor()) && (Random.nextFloat() < 0.1f || MpLogger.rd)) {
                startScript(WinterPlayScript())
                return
            }

        // An appearance rate of 5 gives 5 × 0.02 = 0.1, a 10% chance per pose, and the cat must
        // also be abductable and the UFO not busy.
        if (Random.nextFloat() < ufo.appearanceRate() * 0.02f && arena().canAbduct(scriptActor()) && !ufo.isBusy()) {
            ufo.setActivity("catUfoAbduction")
            startUfoAbduction()
            return
        }

        // if walkTarget is not set, pick one
        var target = walkTarget
        if (target == null) {
            target = pickMovementTarget()
            walkTarget = target
        }

        val step = levelRouter.nextStep(target)
        // No further route step means the target is reached: it is forgotten, and the pose queues
        // nothing, so it is an idle tick.
        if (step == null) {
            walkTarget = null
            return
        }
        // Each route step runs as its own script and handleIdleEnd picks what follows.
        startScriptThen(TargetScript(step)) { it -> handleIdleEnd(this, it) }
    }

    fun onEvent(event: ActivityBoard.Event) {
        if (isLogging() || owner.isTraced()) {
            p("===" + actor.name + ".onEvent(" + event.id() + ")")
        }

        when (event.id()) {
            "beware_road" -> {
            }
        }
    }

    /**
     * Puts the cat on stage and visible with a random direction and level, then the bench or tree
     * rule below can override those before it is placed.
     */
    fun resetCatPosition() {
        if (!directionActor.isOnStage()) addActorToStage()
        directionActor.isVisible = true

        directionActor.direction = Direction.random()
        directionActor.setLevelId(levelInfo().levels().random(Random).id())

        val milkBowl = arena().milkBowl()
        // && binds before ||, so the bench is chosen either for a placed bowl with milk or for an
        // active grandma bench. Otherwise an active fishing activity puts the cat on the tree
        // facing right.
        if (milkBowl.isPlaced() && milkBowl.hasMilk() || landscape().activityBoard().isActive("grandma_bench")) {
            directionActor.setLevelId(VillageLevel.Id.BENCH)
        } else
            if (landscape().activityBoard().isActive("fishing")) {
                directionActor.direction = Direction.RIGHT
                directionActor.setLevelId(VillageLevel.Id.TREE)
            }
        directionActor.placeOnLevel()
    }

    override fun onEvent(o: Any) {
        onEvent(o as ActivityBoard.Event)
    }

    override fun subscribeEvents() {
        activityBoard().addListener("beware_road", this)
    }

    override fun unsubscribeEvents() {
        activityBoard().removeListener(this)
    }
}
