/*
 * Builds a grandpa pull-up routine on the tree: a random number of failed starts, the start, a
 * random run of default loops, then fail and end. A callback queued before the start attaches a
 * branch child to the tree, keyed by the actor's name, once the tree is loaded. Another callback
 * removes it after the end. Every PlayAnimation also sets the same animation on the tree's spine,
 * so the tree moves with the actor. PullUpsScript is the activity node that gives this actor to
 * the scheduler.
 */
package app.grandpa

import app.activity.Node
import app.random.RandomUtil
import app.scripting.Script
import app.task.AnimTask
import app.tree.Tree
import rs.core.MpLogger
import spine.actor.SpineActor

class PullUpsActivity : TreeActor("grandpa_pullups") {
    private val script by lazy { PullUpsScript() }

    override fun activityNode(): Node {
        return script
    }

    init {
        setAssetName("activity_pullups")
    }

    override fun buildSequence() {
        // Weights 0.5, 0.2, 0.1 and 0.05 pick zero to three failed starts.
        val failCount = RandomUtil.pickWeighted(0.5f to 0, 0.2f to 1, 0.1f to 2, 0.05f to 3)
        // When MpLogger.rd is true, the failed starts are skipped.
        if (!MpLogger.rd) {
            for (i in 0 until failCount) {
                addTask(PlayAnimation("pull_up/start_fail"))
            }
        }
        addCallback { startPullUpSequence(it) }
        addTask(PlayAnimation("pull_up/start"))

        val defaultAnimLoopCount = RandomUtil.nextLong(2L, 20L)
        // The range is inclusive, so a pick of 2 queues three default loops.
        for (i in 0L..defaultAnimLoopCount) {
            addTask(PlayAnimation("pull_up/default"))
        }
        addTask(PlayAnimation("pull_up/fail"))
        addTask(PlayAnimation("pull_up/end"))
        addCallback { removeBranch(it) }
        addExitTasks()
    }

    override fun doFinish() {
        // This repeats the removeBranch check, so a run that finishes before that callback does
        // not leave the branch attached.
        if (tree.hasChild(getActorName())) {
            tree.removeChild(getActorName())
        }
    }

    private val tree: Tree
        get() = getLandscape().getTreeArea().getTree()

    private fun startPullUpSequence(task: Script) {
        tree.whenLoaded { showBranchBehindTrunk(it) }
    }

    private fun showBranchBehindTrunk(actor: SpineActor) {
        // The child's name is the actor's name, which is the key that hasChild and removeChild
        // check later.
        tree.attachChild(getActorName(), "branch_behind_trunk", "branch_behind_trunk", 40f, 170f)
    }

    private fun removeBranch(task: Script) {
        if (tree.hasChild(getActorName())) {
            tree.removeChild(getActorName())
        }
    }

    /**
     * Binds the activity to location 8 with no fixed duration, and lets only one actor at a time
     * take it, exclusively.
     */
    private inner class PullUpsScript : Node() {
        init {
            setLocationId(8)
            setDuration(-1f)
            setMaxActors(1)
            setExclusive(true)
        }

        override fun getHost(): Script {
            return this@PullUpsActivity
        }
    }

    inner class PlayAnimation(private val animName: String) : AnimTask(animName) {

        /**
         * The tree spine plays the same animation name that this task plays on the actor.
         */
        override fun onStart() {
            super.onStart()
            tree.getTreeSpine().setAnimation(animName)
        }
    }

    companion object
}
