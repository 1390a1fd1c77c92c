/*
 * Drives a dog character. updateBehavior makes each decision, trying in order: what the dog
 * carries in its mouth, a winter chance, a scheduled or bench activity, a random UFO abduction,
 * and finally a cached idle node passed through the ActivityPicker. onStop hides the actor and
 * picks where to walk next, again by mouth state, with random bench, bone and chest detours.
 * filterActivity lets stick-play and sausage activities interrupt the script, and resetToIdle
 * places the actor at a random spot, or at the bench while certain events are active.
 * currentActivity carries the idle node between calls and is cleared whenever a node is run
 * directly.
 */
package village.dog

import bench.BenchNode
import app.creature.AnimalScript as Script
import script.ActivityResponse
import script.ActivityBoard as Events
import creature.Node
import flow.ChildTask
import flow.ScriptTask
import app.math.Direction
import people.Human
import people.HumanTags
import people.StandNode
import util.Clock
import rest.RestScript
import rs.core.p
import scripting.ActivityPicker
import scripting.NodeScript
import scripting.WalkingScript
import spots.Spot
import app.task.Task
import random.Randoms
import village.interactions.InteractionGrandpaDogPlay
import ufo.Ufo
import kotlin.random.Random

class DogScript(
    actor: DogActor? = null,
) : Script(), Events.EventListener<Events.Event> {

    /**
     * Idle node kept across updateBehavior calls while the picker keeps substituting another node
     * for it. Null means createIdleActivity builds a new one on the next call.
     */
    private var currentActivity: Node? = null
    /**
     * resolve either returns a replacement node for the cached idle node or null, and
     * updateBehavior branches on which.
     */
    private val activityPicker = ActivityPicker(this)

    init {
        if (actor != null) {
            setActor(actor)
        }
        // External activities still get in through filterActivity, which calls interrupt() itself
        // before starting them.
        setInterruptible(false)
    }

    private fun startDogActivity(tag: String) {
        dog.setGoingActivity(tag)
        // The cast requires the current interaction to be InteractionGrandpaDogPlay; any other
        // type throws ClassCastException here.
        val interaction = landscape().interactions().current() as InteractionGrandpaDogPlay
        val playNode = interaction.PlayNode()
        runTask(ScriptTask(NodeScript(playNode)))
    }

    private fun goToBench() {
        goTo(Spot.Type.BENCH)
        doAfter {
            // The direction is drawn first because it decides below whether the dog sits on the
            // bench or stands beside it.
            dog.direction = Direction.random()
            // Facing left sits on the bench. Any other direction stands on the ground at the bench
            // lane's depth.
            if (dog.direction == Direction.LEFT) {
                dog.setSpot(Spot.Type.BENCH)
            } else {
                dog.setSpot(Spot.Type.ground())
                dog.worldZ = BenchNode.Lane().z()
            }
            dog.placeAtSpot()
            // The bench node is chosen to match the facing just set, so sitting and standing get
            // their own node.
            runScript(NodeScript(BenchNode.forDirection(dog.direction)))
        }
    }

    /**
     * A dog carrying a bone or sausage heads to a different spot. Otherwise a tired or sick dog
     * goes to the bench, and a healthy one rolls for bench, bone errand, chest or a plain random
     * walk.
     */
    private fun chooseNextActivity() {
        if (dog.mouth == DogActor.MouthAttachment.BONE) {
            val spots = spawnSpots.toMutableList()
            // The current spot is removed so the dog always moves elsewhere, e.g. on TREE it picks
            // between ABOVE_ROAD and BACKYARD.
            spots.remove(dog.spotKind())
            goTo(Randoms.pick(spots))
        } else if (dog.mouth == DogActor.MouthAttachment.SAUSAGE) {
            val spots = spotLayout().kinds().toMutableList()
            spots.remove(dog.spotKind())
            goTo(Randoms.pick(spots))
        } else {
            if (dog.isTired() || dog.isSick()) {
                goToBench()
                return
            }
            val rand = Random
            // Each check draws a fresh number, so for a healthy dog: bench 10%, bone errand 0.9 ×
            // 0.1 = 9%, chest 0.9 × 0.9 × 0.01 ≈ 0.81%.
            if (rand.nextFloat() < 0.1f) {
                goToBench()
                return
            }
            if (rand.nextFloat() < 0.1f) {
                val boneInfo = dog.bone
                // A bone the dog already knows about is dug up at its level; without one it
                // fetches a new bone above the road.
                if (boneInfo != null) {
                    walkTo(boneInfo.levelId) { digUpBone(boneInfo) }
                } else {
                    walkTo(Spot.Type.ABOVE_ROAD) { pickUpBone() }
                }
                return
            } else if (rand.nextFloat() < 0.01f) {
                val tree = Spot.Type.TREE
                walkToFacing(tree, Direction.RIGHT) { goToChest() }
                return
            }
        }
        val randomSpot = spotLayout().spots().random(Random).type
        // There is a 10% chance the dog turns round before the walk starts.
        val startDir = if (Random.nextFloat() < 0.1f) Direction.flip(actor().direction) else actor().direction
        walkToFacing(randomSpot, startDir) { finishStep() }
    }

    private fun finishStep() {
        onSpotReached()
    }

    private fun digUpBone(boneInfo: DogActor.BoneInfo) {
        runScript(DigScript(boneInfo))
    }

    private fun pickUpBone() {
        // After the mouth changes, the next updateBehavior takes the bone branch.
        dog.mouth = DogActor.MouthAttachment.BONE; dog.updateMouthAttachment()
    }

    private fun goToChest() {
        // The chest dig reuses DigScript with a fixed BoneInfo at the tree, relabelled through
        // setObjectName.
        val dig = DigScript(DogActor.BoneInfo(-470f, Spot.Type.TREE))
        dig.setObjectName("chest")
        runScript(dig)
    }

    /**
     * A healthy dog rests 20% of the time, moves to a random spot 0.8 × 0.5 = 40%, and resets to
     * idle the other 40%. A tired or sick dog always rests.
     */
    private fun decideNextIdle() {
        if (dog.isTired() || dog.isSick() || Random.nextFloat() < 0.2f) {
            runScript(RestScript())
            return
        }
        val roll = Random.nextFloat()
        when {
            roll < 0.5f -> {
                val nextSpot = spotLayout().spots().random(Random).type
                actor().setSpot(nextSpot)
                actor().moveToSpot()
            }

            else -> {
                resetToIdle()
            }
        }
    }

    private fun findHumanActivity(): Node? {
        // Music wins over any human bench activity.
        if (events().isActive("music_play")) return MusicBench(this)
        val activities = ArrayList<HumanBench>()
        for (human in Human.entries) {
            val tag = HumanTags.tagFor(human)
            if (events().isActive(tag)) {
                val elapsed = Clock.now() - dog.lastPlayTime()
                // The threshold is redrawn for each human as 10 to 99 (nextInt excludes the top)
                // times 1000. For example, an elapsed 50000 qualifies on a draw of 40 but not on
                // 60.
                if (elapsed > Random.nextInt(10, 100) * 1000L) {
                    activities.add(HumanBench(human, this))
                }
            }
        }
        // One of the humans that qualify is picked at random.
        if (activities.isNotEmpty()) {
            return Randoms.pickOne(*activities.toTypedArray())
        }
        return null
    }

    private fun findScriptedActivity(): Node? {
        // An appointment for this host takes precedence. Human bench activities are only looked
        // for while the dog is at the bench.
        val node = landscape().schedule().appointmentFor(host().name)
        if (node != null) return DogAppointment.Target(dog, node)
        if (spotType() == Spot.Type.BENCH) return findHumanActivity()
        return null
    }

    private fun createIdleActivity(): Node {
        // Half the time on the bench facing left, run only if the approach target lies at
        // least 40 units behind worldX.
        if (dog.spotKind() == Spot.Type.BENCH && walkDirection() == Direction.LEFT && Random.nextFloat() < 0.5f) {
            val approach: Node = BenchNode.Approach()
            // Example: with targetX 400, a worldX of 450 passes (440 ≤ 450), while a worldX of 430
            // falls through to the checks below.
            if (approach.targetX() + 40f <= dog.worldX) return approach
        }
        // Away from the ground and not leaving, the dog idles at its current x with the next
        // spot's type; otherwise it just stands.
        if (spotType() != Spot.Type.ground() && !isLeaving()) {
            val x = spotX()
            val spot = nextSpot().type
            return object : Node(x, spot) {
                override fun createAction(): Task = DogIdleTask(this@DogScript)
            }
        }
        return StandNode()
    }

    /**
     * Widens the walkable range to include a point 40 units ahead when needed, then returns a
     * random x inside it. Facing left, with worldX 100 and start 80, the target of 60 moves start
     * to 60.
     */
    private fun computeBoneTarget(): Float {
        val ground = dog.walkableRange()
        val targetX = dog.worldX + Direction.sign(walkDirection()) * 40.0f
        if (walkDirection() == Direction.RIGHT) {
            // Facing right, e.g. worldX 500 and end 520, a target of 540 moves end to 540.
            if (targetX - ground.end > 0.0f) ground.end = targetX
        } else {
            if (ground.start - targetX > 0.0f) ground.start = targetX
        }
        return Randoms.randomFloat(ground)
    }

    /**
     * 70% of the time it runs an idle walk, otherwise it turns round. finish() follows at once, so
     * the task itself ends immediately and the queued script or turn does the work.
     */
    class DogIdleTask(private val script: DogScript) : Task() {
        override fun onStart() {
            when {
                Random.nextFloat() < 0.7f -> script.runScript(WalkingScript.IdleScript())
                else -> script.runTask(script.TurnTask(Direction.flip(script.walkDirection())))
            }
            finish()
        }
    }

    fun scheduleAdvanceIdle() {
        // decideNextIdle is deferred through doAfter rather than run now.
        doAfter { decideNextIdle() }
    }

    fun onSpotReached() {
    }

    /**
     * Order: the UFO visits the dog, its task runs as a child, then the abduction script, and the
     * dog is reset afterwards.
     */
    fun startUfoAbduction() {
        getUfo().visit(dog)
        runTask(ChildTask(getUfo().createTask()))
        runScript(UfoScripts.Abduction())
        doAfter { dog.reset() }
    }

    override fun filterActivity(activityId: String): ActivityResponse {
        // A pending activity rejects every request. The listed ids interrupt the script and are
        // accepted, and any other id passes.
        if (dog.hasPendingActivity()) return ActivityResponse.REJECT
        if (activityId == "play_dog_stick" ||
            activityId == "dog_eats_sausage" ||
            activityId == "dog_eats_sausage"
        ) {
            interrupt()
            startDogActivity(activityId)
            return ActivityResponse.ACCEPT
        }
        return ActivityResponse.PASS
    }

    fun getUfo(): Ufo {
        return landscape().ufo()
    }

    override fun onStop(): Boolean {
        // onStop hides the actor, drops the cached idle node and picks the next destination,
        // always returning true.
        actor().setVisible(false)
        currentActivity = null
        chooseNextActivity()
        return true
    }

    override fun onEvent(event: Events.Event) {
        // The event is logged only when logging or debug mode is on.
        if (isLogging() || context().isDebugMode()) {
            p("===${host().name}.onEvent(${event.id()})")
        }
        when (event.id()) {
            "beware_road" -> {
            }
        }
    }

    override fun updateBehavior() {
        // The first update after start places the dog via resetToIdle, and the started flag keeps
        // this from repeating.
        if (!context().isStarted()) {
            resetToIdle()
            context().started = true
        }
        if (dog.mouth == DogActor.MouthAttachment.BONE) {
            val home = dog.homeArea()
            val homeOffset = dog.worldX - home.center()
            // A positive product means the dog faces away from home on the side it is already on.
            // Example: center 300, worldX 350 facing right gives 50 > 0, so it idles; facing left
            // gives -50, so it walks and drops the bone.
            if (Direction.sign(dog.direction) * homeOffset > 0f) {
                runScript(WalkingScript.IdleScript())
            } else {
                val target = computeBoneTarget()
                // The walk node is run before DropBoneScript, so the bone is dropped at the
                // computed target.
                runScript(NodeScript(Node(target, dog.spotKind())))
                runScript(DropBoneScript())
            }
            return
        }
        if (dog.mouth == DogActor.MouthAttachment.SAUSAGE) {
            // Distance is 100 to 200 ahead. For example, a roll of 0.5 gives 150, so worldX 300
            // facing right targets 450.
            val distance = 100.0f + Random.nextFloat() * 100.0f
            val target = dog.worldX + Direction.sign(dog.direction) * distance
            runScript(NodeScript(Node(target, dog.spotKind())))
            runScript(EatSausageScript())
            return
        }

        if (season() == "winter") {
            // In winter there is a 10% chance per update, only off the bench and when WinterScript
            // allows.
            if (dog.spotKind() != Spot.Type.BENCH &&
                WinterScript.canStart(dog) &&
                Random.nextFloat() < 0.1f) {
                runScript(WinterScript())
                return
            }
        }
        val action = findScriptedActivity()
        if (action != null && action.canStart()) {
            // A scripted activity replaces the cached idle node and runs as urgent.
            currentActivity = null
            val step = NodeScript(action)
            step.setUrgent(true)
            runScript(step)
            return
        }
        // Chance per update is eventRate × 0.02, e.g. a rate of 0.5 gives 1%. The UFO's going
        // activity is set before the abduction starts.
        if (Random.nextFloat() < getUfo().eventRate() * 0.02f) {
            if (landscape().isOnStage(dog) && !getUfo().hasPendingActivity()) {
                getUfo().setGoingActivity("dogUfoAbduction")
                startUfoAbduction()
                return
            }
        }
        val activity = currentActivity ?: createIdleActivity().also { currentActivity = it }
        val dynamic = activityPicker.resolve(activity)
        // With no replacement, the cached node runs itself and is cleared, so the next update
        // builds a fresh one.
        if (dynamic == null) {
            currentActivity = null
            runScript(NodeScript(activity))
            return
        }
        // With a replacement, the cached node is kept, and RecoverScript follows only if the
        // replacement was not cancelled.
        runScriptThen(NodeScript(dynamic)) {
            if (!it.isCancelled) {
                runScript(RecoverScript())
            }
        }
    }

    /**
     * Attaches the actor if needed, makes it visible, and gives it a random direction and spot.
     * Music or a grandpa or grandma bench event overrides the spot with the bench.
     */
    fun resetToIdle() {
        if (!actor().isAttached()) {
            attachToStage()
        }
        actor().setVisible(true)
        actor().direction = Direction.random()
        actor().setSpot(spotLayout().spots().random(Random).type)
        if ((events().isActive("music_play")) ||
            events().isActive("grandpa_bench") ||
            events().isActive("grandma_bench")) {
            actor().setSpot(Spot.Type.BENCH)
        }
        actor().placeAtSpot()
    }

    companion object {
        /**
         * Destinations used while the dog carries a bone.
         */
        private val spawnSpots = listOf(Spot.Type.ABOVE_ROAD, Spot.Type.TREE, Spot.Type.BACKYARD)
    }

    override fun subscribeEvents() {
        // Only "beware_road" is subscribed, and unsubscribeEvents mirrors it.
        events().subscribe("beware_road", this)
    }

    override fun unsubscribeEvents() {
        events().unsubscribe("beware_road", this)
    }
}
