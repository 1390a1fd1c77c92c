/*
 * Runs one bunny as a tap-enabled session. On init it activates the bunny and adds it to the
 * session container. When idle it hops a random distance ahead and now and then plays an idle
 * animation. A tap plays a sound, restarts the idle timer and plays a random tap animation, and
 * disposing the session disposes the bunny.
 */
package app.bunny

import app.creature.SessionBase
import app.random.RandomUtil
import app.command.MoveScript
import anim.AnimationNames
import kotlin.random.Random
import rs.lib.mp.pixi.PointerEvent

class BunnySession : SessionBase("bunny_session") {

    val bunny: BunnyActor
        get() = (actor as BunnyActor)

    init {
        setTapEnabled(true)
    }

    override fun onInit() {
        bunny.setName("bunny")
        bunny.activateActor()
        getContainer().addChild(bunny)
    }

    override fun playIdleAnimation() {
        val distance = RandomUtil.range(50F, 300F)
        // The hop goes in the facing direction: worldX 400, distance 120 and sign -1 give a target
        // of 280.
        val move = MoveScript(actor.worldX + distance * actor.directionSign)
        move.setStopOnFinish(true)
        move.setLoop(true)
        move.setPendingArrive(true)
        runSubScript(move)
        // Only about one idle call in ten also plays an idle frame.
        if (Random.nextFloat() < 0.1F) {
            val frame = IDLE_FRAMES.random(Random)
            playAnimation(frame)
        }
    }

    override fun onTap(e: PointerEvent) {
        getSoundPlayer().playSound("village/boing", volume = 1F)
        getIdleTimer().restart()
        val frame = TAP_FRAMES.random(Random)
        playAnimation(frame)
    }

    override fun onDispose() {
        bunny.dispose()
    }

    companion object {
        private val IDLE_FRAMES = AnimationNames.sequence("idle_", 3, 1)
        private val TAP_FRAMES = AnimationNames.sequence("tap_", 7, 1)
    }
}
