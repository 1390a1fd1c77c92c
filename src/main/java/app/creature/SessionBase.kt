/*
 * An open-ended script with a four-second idle timer and a press listener on the actor's motion
 * signal. doStart runs onInit, then attaches the listener and starts the timer. doFinish stops the
 * timer and removes the listener, the reverse order, before onDispose. Taps reach onTap only while
 * taps are enabled, and an idle tick does nothing while any task is queued.
 */
package app.creature

import app.scripting.Script
import app.sound.SoundPlayer
import app.task.Task
import rs.core.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PointerEvent
import time.Timer

/**
 * A creature's open-ended behaviour: it runs until cancelled or until its actor reaches its exit.
 * While nothing is queued, an idle timer calls [playIdleAnimation] every [IDLE_PERIOD_MS]; presses
 * on the actor reach [onTap] while taps are enabled. [onInit] runs when it starts, [onDispose] when
 * it ends.
 */
abstract class SessionBase(name: String) : Script(name) {
    private var tapEnabled = false
    private val idleTimer = Timer(IDLE_PERIOD_MS)
    /**
     * Non-press pointer events are dropped, and so is every event while taps are disabled.
     */
    private val tapListener = EventListener<PointerEvent> { e ->
        if (tapEnabled && e.isPress) onTap(e)
    }

    val actor: ActorBase
        get() = actor() as ActorBase

    init {
        idleTimer.onTick.addListener(EventListener<Timer> {
            // A queued sub-script suppresses the idle clip for that tick.
            if (tasks().isEmpty()) playIdleAnimation()
        })
    }

    fun setTapEnabled(value: Boolean) {
        tapEnabled = value
    }

    fun getContainer(): DisplayObjectContainer = actor.arena.landscape.view

    fun getSoundPlayer(): SoundPlayer = actor.soundPlayer

    fun getIdleTimer(): Timer = idleTimer

    fun runSubScript(task: Task) {
        tasks().add(task)
    }

    open fun onInit() {}

    open fun playIdleAnimation() {}

    open fun onTap(e: PointerEvent) {}

    open fun onDispose() {}

    override fun doStart() {
        onInit()
        actor.onMotion.addListener(tapListener)
        idleTimer.start()
    }

    /** A session never runs out of work: it waits for its idle timer. */
    override fun refill(): Boolean = true

    /** Its actor reached its exit: the session ends. */
    override fun handleExit() = finish()

    override fun doFinish() {
        // Stopping the timer first means no idle tick falls during onDispose.
        idleTimer.stop()
        actor.onMotion.removeListener(tapListener)
        onDispose()
    }

    companion object {
        const val IDLE_PERIOD_MS = 4000L
    }
}
