/*
 * Decides when clouds on the cumulus box are animated. Context visibility and an enabled flag
 * together start or stop a randomly re-armed timer, and each tick spawns one cloud. resume instead
 * schedules a batch, but only in cloudy weather while the layer plays. Both paths go through
 * runWhenReady, which loads the cloud texture atlas once and hands it to the spawner. dispose
 * detaches the listeners and releases the atlas or cancels its load.
 */
package app.clouds

import context.LandscapeContextDelta

import random.Randoms

import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.lib.mp.pixi.TextureAtlasLoadTask

import time.Timer

import util.Action
import util.FloatRange

class CloudBoxController(val cumulusBox: CumulusBox) {
    private var atlasTask: TextureAtlasLoadTask? = null
    private var pendingCallback: Action? = null
    private val contextListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            val delta = value.data as LandscapeContextDelta
            // Only changed deltas are passed on, and updateVisible also ignores a repeated value.
            if (delta.changed) {
                updateVisible(cumulusBox.getContext().isVisible())
            }
        }
    }
    private var visibleFlag = false
    private var enabledFlag = false
    private val timer = Timer(1000L)
    private val timerListener = object : EventListener<Timer> {
        override fun onEvent(value: Timer) {
            // Each tick spawns one cloud through spawnAction, then rearms with a fresh random
            // delay.
            spawnCloud()
            startTimer()
        }
    }

    init {
        timer.onTick.addListener(timerListener)
        val context = cumulusBox.getContext()
        context.onChange.addListener(contextListener)
        updateVisible(context.isVisible())
    }

    private val layer: CloudLayer
        get() = cumulusBox.getLayer()

    /**
     * Only these three sky values count as cloudy. Any other value makes playAction do nothing.
     */
    private val isCloudyWeather: Boolean
        get() {
            val sky = cumulusBox.getContext().model.weather.sky.clouds
            return sky == "partlyCloudy" || sky == "fair" || sky == "mostlyCloudy"
        }

    private val spawnAction = object : Action {
        override fun run() {
            cumulusBox.getLayer().getCloudSpawner().spawnCloud()
        }
    }

    private fun startLoading(callback: Action) {
        // One load at most. Only the callback that started it is kept and run when it finishes.
        if (atlasTask != null) return
        pendingCallback = callback
        val renderer = cumulusBox.requireStage().renderer
        val job = TextureAtlasLoadTask(renderer, "landscape/sky/amelie_clouds", 4)
        job.onFinishCallback = loadCallback
        atlasTask = job
        job.start()
    }

    private val loadCallback = object : Task.Callback {
        override fun onFinish(event: TaskEvent) {
            // atlasTask is assigned before start, so it is set when this fires.
            val job = checkNotNull(atlasTask)
            // A cancelled or failed load leaves the atlas unset and drops the pending callback.
            if (job.isSuccess()) {
                val spawner = cumulusBox.getLayer().getCloudSpawner()
                spawner.atlas = job.requireAtlas()
                pendingCallback?.run()
            }
        }
    }

    private fun runWhenReady(callback: Action) {
        val job = atlasTask
        // The first call starts the load and defers the callback until the load succeeds.
        if (job == null) {
            startLoading(callback)
            return
        }
        // While loading, or after a failure, the callback is dropped. atlasTask is never cleared,
        // so a failed load blocks every later callback.
        val loading = job.isRunning() || job.getError() != null
        if (loading) return
        callback.run()
    }

    private val playAction = object : Action {
        override fun run() {
            val canPlay = isCloudyWeather && layer.isPlay()
            if (canPlay) {
                cumulusBox.getLayer().getCloudSpawner().scheduleClouds()
            }
        }
    }

    private fun startTimer() {
        // The random value is scaled from seconds to milliseconds. For example, 1.5 gives a 1500
        // ms delay, and 0 is possible.
        val interval = Randoms.randomFloat(FloatRange(0f, 2400f))
        timer.setDelay((1000 * interval).toLong())
        timer.start()
    }

    private fun updateVisible(visible: Boolean) {
        if (visibleFlag == visible) return
        visibleFlag = visible
        updateTimer()
    }

    private fun updateTimer() {
        // The timer runs only while the box is both visible and enabled. Matching state returns
        // early, so a running timer is not re-armed and its pending delay is kept.
        val start = visibleFlag && enabledFlag
        if (timer.isRunning() == start) return
        if (start) {
            startTimer()
        } else {
            timer.stop()
        }
    }

    companion object

    fun dispose() {
        timer.stop()
        timer.onTick.removeListener(timerListener)
        cumulusBox.getContext().onChange.removeListener(contextListener)
        val job = atlasTask
        if (job == null) return

        // A running load is cancelled. A finished, successful one has its atlas disposed and
        // cleared from the spawner. A failed one needs nothing.
        if (job.isRunning()) {
            job.cancel()
        } else if (job.isSuccess()) {
            cumulusBox.getLayer().getCloudSpawner().atlas?.dispose()
            cumulusBox.getLayer().getCloudSpawner().atlas = null
        }
    }

    /**
     * A repeated value is ignored, and a change is fed into the same start/stop decision as
     * visibility.
     */
    fun setEnabledFlag(value: Boolean) {
        if (enabledFlag == value) return
        enabledFlag = value
        updateTimer()
    }

    fun resume() {
        runWhenReady(playAction)
    }

    fun spawnCloud() {
        runWhenReady(spawnAction)
    }
}
