/*
 * Runs a tree-shaking routine for an actor. runShakeSequence queues a random list of tasks that
 * depends on the season, then dispatches a persistent tree_shake event. Each ActionTask or
 * ShakeMega2Task starts a one-shot animation on the actor, a matching animation on the yard's tree
 * spine object and, in some seasons, an apple animation, with sounds tied to their "snd" events.
 * While a task runs, it eases the actor toward path node 8, the same location the lazily built
 * RootNode reports, and keeps the apple actor beside it. A task ends once track 0 is empty or
 * complete on both the actor and the tree, and the tree then returns to a looping idle.
 */
package app.grandpa

import app.actor.Events
import app.activity.Node
import app.math.Vector2
import app.math.Vector3
import app.scripting.Script as Entity
import app.task.Task
import app.time.TimeScale
import kotlin.math.exp
import rs.core.MpLogger
import rs.lib.mp.spine.SpineObject
import spine.actor.AnimationParams
import spine.actor.SpineActor

class GrandpaAppleTree : TreeActor("grandpa_apple_tree"), Events.EventListener {
    /**
     * Created on the first activityNode() call and reused after that.
     */
    private val rootHolder = lazy { RootNode() }
    /**
     * Indexed by ActionTask's index through seasonShakeAnim, so valid indices are 0..7; a larger
     * index throws ArrayIndexOutOfBoundsException.
     */
    private val treeAnimations = arrayOf(
        "tree/kick_tree",
        "tree/shake_apple_tree",
        "tree/shake_apple_tree_mega",
        "tree/shake_apple_tree_mega2",
        "apple/juggle apples",
        "reaction/look_in_the_sky",
        "apple/collection",
        "apple/eat"
    )
    /**
     * Indexed through idleAnimVariant; only indices 0..4 exist, and callers pass at most 3.
     */
    private val idleAnimations = arrayOf("kick_tree", "shake_apple_tree", "shake_apple_tree_mega", "shake_apple_tree_mega2", "idle")
    /**
     * runShakeSequence tests membership here, so apple-picking tasks (0 kicks, 6, 4, 7) happen
     * only in these seasons.
     */
    private val summerSeasons: List<String> = listOf("summer")

    override fun activityNode(): Node = rootHolder.value

    /**
     * Winter and autumn swap in tree variants for indices 0, 2 and 3; every other index or season
     * falls through to treeAnimations, e.g. index 3 in summer gives "tree/shake_apple_tree_mega2"
     * and index 3 in winter gives the same mega animation as index 2.
     */
    private fun seasonShakeAnim(index: Int): String {
        when (index) {
            0 -> if (seasonId() == "winter") return "tree/kick_winter_tree"
            2 -> {
                if (seasonId() == "winter") return "tree/shake_winter_tree_mega"
                if (seasonId() == "autumn") return "tree/shake_autumn_tree_mega"
            }
            3 -> {
                if (seasonId() == "winter") return "tree/shake_winter_tree_mega"
                if (seasonId() == "autumn") return "tree/shake_autumn_tree_mega2"
            }
        }
        return treeAnimations[index]
    }

    private fun getTreeNode(): SpineActor = scene().yard().treeActor()

    /**
     * The season branches leave the result unchanged, so this returns idleAnimations[index] in
     * every season, e.g. index 3 gives "shake_apple_tree_mega2".
     */
    private fun idleAnimVariant(index: Int): String {
        when (index) {
            0 -> when (seasonId()) {
                "autumn" -> {}
                "winter" -> {}
            }
            2 -> when (seasonId()) {
                "autumn" -> {}
                "winter" -> {}
            }
            3 -> when (seasonId()) {
                "summer" -> {}
                "autumn" -> {}
                "winter" -> {}
            }
        }
        return idleAnimations[index]
    }

    private fun getSpineObject(): SpineObject = getTreeNode().spineObject

    private fun getAppleNode(): SpineActor = scene().yard().applesActor()

    /**
     * A null result tells callers to leave the apple actor untouched; that happens for every index
     * outside 0..3 and for summer and spring in all cases.
     */
    private fun appleAnimVariant(index: Int): String? {
        when (index) {
            0 -> if (seasonId() == "winter") return "kick_winter_tree"
            1 -> if (seasonId() == "winter") return "kick_winter_tree"
            2 -> {
                when (seasonId()) {
                    "autumn" -> return "shake_autumn_tree_mega"
                    "winter" -> return "shake_winter_tree_mega"
                }
            }
            3 -> {
                when (seasonId()) {
                    "autumn" -> return "shake_autumn_tree_mega2"
                    "winter" -> return "shake_winter_tree_mega"
                }
            }
        }
        return null
    }

    override fun onStart() {
        startScript()
    }

    fun onTreeEvent(event: Events.Event) {
    }

    /**
     * Consumes any pending tree_shake trigger and registers this object so that events from the
     * bus reach onEvent.
     */
    override fun activate() {
        controller().triggers().consume("tree_shake")
        eventBus().addListener(this)
    }

    /**
     * The cast throws ClassCastException if the bus delivers anything other than an Events.Event.
     */
    override fun onEvent(e: Any) {
        onTreeEvent(e as Events.Event)
    }

    override fun runShakeSequence() {
        // When MpLogger.rd is set, a mega shake, action 2 and a kick are queued ahead of the
        // normal sequence.
        if (MpLogger.rd) {
            addTask(ShakeMega2Task())
            addTask(ActionTask(2))
            addTask(ActionTask(0))
        }

        // The loop 0..n runs n + 1 times, so n = 2 queues three kicks, each followed by the
        // sky-looking reaction (index 5) whenever chance() is true.
        var n = randomizer().intBetween(1, 3)
        for (i in 0..n) {
            addTask(ActionTask(0))
            if (randomizer().chance()) {
                addTask(ActionTask(5))
            }
        }

        // Winter hides both apple slots, then queues n + 1 shakes and one mega shake.
        if (seasonId() == "winter") {
            getSpineObject().setSlotAlpha("apple_1", 0f)
            getSpineObject().setSlotAlpha("apple_2", 0f)

            var n = randomizer().intBetween(1, 3)
            for (i in 0..n) {
                addTask(ActionTask(1))
            }
            addTask(ActionTask(2))
        } else if (listOf("spring", "naked").contains(seasonId())) {
            // Spring and the "naked" season only hide the apples and add no shake tasks of their
            // own.
            getSpineObject().setSlotAlpha("apple_1", 0f)
            getSpineObject().setSlotAlpha("apple_2", 0f)
        } else {
            // For the remaining seasons, n + 1 random picks follow: 0 is a kick, 1 a shake, 2 a
            // mega shake.
            var n = randomizer().intBetween(3, 6)
            for (i in 0..n) {
                var code = randomizer().nextIndex(3)

                // Outside summer a kick is turned into a plain shake, so only codes 1 and 2 can be
                // queued there.
                if (code == 0 && !summerSeasons.contains(seasonId())) {
                    code = 1
                }

                when (code) {
                    0 -> addTask(ActionTask(0))
                    1 -> addTask(ActionTask(1))
                    2 -> addTask(ShakeMega2Task())
                }
            }

            // Summer finishes with collection (index 6), then either juggling (4) or eating (7),
            // chosen by chance().
            if (summerSeasons.contains(seasonId())) {
                addTask(ActionTask(6))
                if (randomizer().chance()) {
                    addTask(ActionTask(4))
                } else {
                    addTask(ActionTask(7))
                }
            }
        }

        // Dispatched after every task has been queued, so listeners hear of the shake while the
        // tasks are still pending.
        eventBus().dispatch(Events.Event("tree_shake", this, persistent = true))
    }

    /**
     * For any tree or apple animation, walking is replaced by "rotation/0" when playOnLength is
     * true and suppressed (null) otherwise.
     */
    override fun getWalkAnimation(walkAnim: String, playOnLength: Boolean): String? {
        if (treeAnimations.contains(walkAnim)) {
            return if (playOnLength) "rotation/0" else null
        }
        return super.getWalkAnimation(walkAnim, playOnLength)
    }

    /**
     * These two animations start without any blend from the previous one.
     */
    override fun getTransitionDuration(cur: String, next: String): Float {
        if (next == "tree/shake_apple_tree_mega" || next == "apple/eat") {
            return 0f
        }
        return super.getTransitionDuration(cur, next)
    }

    /**
     * Follows the same steps as ActionTask(3), but also sets the tree's idle variant and the apple
     * animation, which ActionTask skips for indices of 3 and above.
     */
    inner class ShakeMega2Task : Task() {
        override fun describe() = "shakeMega2"

        override fun onStart() {
            val tree = this@GrandpaAppleTree
            // Writes the components of Vector2(0f) into entries 0 and 2 of the motion's velocity
            // values before the animation starts.
            val velocity = tree.motion().velocity()
            val zero = Vector2(0f)
            velocity.values()[0] = zero.values()[0]
            velocity.values()[2] = zero.values()[1]
            val name = tree.seasonShakeAnim(3)
            val entry = tree.animator().play(0, AnimationParams(name, loop = false, mixDuration = 0.1f))
            // Only the animation event with index argument 5 named "snd" plays a sound, so other
            // keyed events stay silent.
            entry?.setListener { _, i, _, eventName ->
                if (i == 5 && eventName == "snd") {
                    val sound = tree.sounds().load("treeshake2.ogg")
                    tree.sounds().play(sound)
                }
            }

            // The tree plays idleAnimations[3] once, at the current global time scale, on the same
            // track 0 that the finish check reads.
            val idleAnim = tree.idleAnimVariant(3)
            val idleEntry = tree.getSpineObject().setAnimation(0, idleAnim, false, false)
            idleEntry.setTimeScale(TimeScale.current())
            idleEntry.setListener { _, i, _, eventName ->
                if (i == 5 && eventName == "snd") {
                    val sound = tree.sounds().load("kick2.ogg")
                    tree.sounds().play(sound)
                }
            }

            // The apple actor is shown and matched to the actor's scale only when a seasonal apple
            // animation exists.
            val appleAnim = tree.appleAnimVariant(3)
            if (appleAnim != null) {
                tree.getAppleNode().setVisible(true)
                tree.getAppleNode().scale = actor().scale
                tree.getAppleNode().setAnimation(0, appleAnim, false, false)
            }
        }

        override fun onUpdate(dt: Float) {
            val tree = this@GrandpaAppleTree
            // Ease the actor toward node 8 and damp its velocity
            val target = tree.pathGraph().node(8).position()
            val worldX = actor().worldX
            val targetX = target.values()[0]
            // The remaining gap shrinks by exp(-2·dt) on each update. For dt = 0.5, a gap of 10
            // becomes about 3.68. Two updates of 0.25 give the same result, so the easing does not
            // depend on frame rate.
            val decay = (-dt * 2f).toDouble()
            actor().worldX = targetX + (worldX - targetX) * exp(decay).toFloat()
            val worldZ = actor().worldZ
            val targetZ = target.values()[1] - 1f
            actor().worldZ = targetZ + (worldZ - targetZ) * exp(decay).toFloat()
            val tr = tree.motion()
            val velocity = tr.velocity()
            // Velocity is multiplied by 0.7 on each update, regardless of dt; after three updates
            // it is about 0.343 of its value.
            tr.setVelocity(Vector3(velocity.values()[0] * 0.7f, velocity.values()[1] * 0.7f, velocity.values()[2] * 0.7f))
            // The check passes only when the actor's track 0 and the tree's track 0 are each null
            // or complete. At that point the tree is switched to a looping "idle" before the check
            // reports done.
            finishWhen(dt) {
                val done = run {
                    val entry = tree.actor().tracks[0]
                    val current = tree.getSpineObject().getState().getCurrent(0)
                    if ((entry == null || entry.isComplete()) && (current == null || current.isComplete())) {
                        tree.getSpineObject().setAnimation(0, "idle", true, false).setTimeScale(TimeScale.current())
                        true
                    } else {
                        false
                    }
                }
                done
            }
            // The apple actor is kept at the actor's X and Y and one unit lower in Z, so it stays
            // in front of the tree on every update.
            tree.getAppleNode().worldX = actor().worldX
            tree.getAppleNode().worldY = actor().worldY
            tree.getAppleNode().worldZ = actor().worldZ - 1f
        }
    }

    /**
     * index selects the animation through seasonShakeAnim. Only 0..3 get sound listeners, and only
     * 0..2 also drive the tree's idle variant and the apples.
     */
    inner class ActionTask(private val index: Int) : Task() {
        override fun describe() = "action($index)"

        override fun onStart() {
            val tree = this@GrandpaAppleTree
            val velocity = tree.motion().velocity()
            val zero = Vector2(0f)
            velocity.values()[0] = zero.values()[0]
            velocity.values()[2] = zero.values()[1]
            val name = tree.seasonShakeAnim(index)
            val entry = tree.animator().play(0, AnimationParams(name, loop = false, mixDuration = 0.1f))
            // Kicks (0), shakes (1) and mega shakes (2, 3) each load a different sound clip when
            // the "snd" event fires.
            when (index) {
                0 -> entry?.setListener { _, i, _, eventName ->
                    if (i == 5 && eventName == "snd") {
                        val sound = tree.sounds().load("kick.ogg")
                        tree.sounds().play(sound)
                    }
                }
                1 -> entry?.setListener { _, i, _, eventName ->
                    if (i == 5 && eventName == "snd") {
                        val sound = tree.sounds().load("treeshake.ogg")
                        tree.sounds().play(sound)
                    }
                }
                2, 3 -> entry?.setListener { _, i, _, eventName ->
                    if (i == 5 && eventName == "snd") {
                        val sound = tree.sounds().load("treeshake2.ogg")
                        tree.sounds().play(sound)
                    }
                }
            }
            // Indices 3 and above, such as the apple and reaction animations, leave the tree spine
            // object and the apple actor untouched.
            if (index < 3) {
                val idleAnim = tree.idleAnimVariant(index)
                val idleEntry = tree.getSpineObject().setAnimation(0, idleAnim, false, false)
                idleEntry.setTimeScale(TimeScale.current())
                idleEntry.setListener { _, i, _, eventName ->
                    if (i == 5 && eventName == "snd") {
                        val sound = tree.sounds().load("kick2.ogg")
                        tree.sounds().play(sound)
                    }
                }
                val appleAnim = tree.appleAnimVariant(index)
                if (appleAnim != null) {
                    tree.getAppleNode().setVisible(true)
                    tree.getAppleNode().scale = actor().scale
                    tree.getAppleNode().setAnimation(0, appleAnim, false, false)
                }
            }
        }

        override fun onUpdate(dt: Float) {
            val tree = this@GrandpaAppleTree
            // Ease the actor toward node 8 and damp its velocity
            val target = tree.pathGraph().node(8).position()
            val worldX = actor().worldX
            val targetX = target.values()[0]
            val decay = (-dt * 2f).toDouble()
            actor().worldX = targetX + (worldX - targetX) * exp(decay).toFloat()
            val worldZ = actor().worldZ
            val targetZ = target.values()[1] - 1f
            actor().worldZ = targetZ + (worldZ - targetZ) * exp(decay).toFloat()
            val tr = tree.motion()
            val velocity = tr.velocity()
            tr.setVelocity(Vector3(velocity.values()[0] * 0.7f, velocity.values()[1] * 0.7f, velocity.values()[2] * 0.7f))
            finishWhen(dt) {
                val done = run {
                    val entry = tree.actor().tracks[0]
                    val current = tree.getSpineObject().getState().getCurrent(0)
                    if ((entry == null || entry.isComplete()) && (current == null || current.isComplete())) {
                        tree.getSpineObject().setAnimation(0, "idle", true, false).setTimeScale(TimeScale.current())
                        true
                    } else {
                        false
                    }
                }
                done
            }
            tree.getAppleNode().worldX = actor().worldX
            tree.getAppleNode().worldY = actor().worldY
            tree.getAppleNode().worldZ = actor().worldZ - 1f
        }
    }

    /**
     * Fixes the activity at location 8, which is the path node the tasks ease the actor toward.
     */
    private inner class RootNode : Node() {
        init {
            setLocationId(8)
            setEnabled(true)
            setDirection(-1f)
            setLayer(1)
        }

        override fun getHost(): Entity {
            return this@GrandpaAppleTree
        }
    }

    companion object {
    }
}
