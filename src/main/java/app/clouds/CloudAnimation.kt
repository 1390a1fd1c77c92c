/*
 * Runs a temporary crossfade from a cloud's static image to an animated clip over it, with a slow
 * sway and vertical bob. Each timer tick drives updateFrame, which measures elapsed time since
 * construction, sets alphas through updateAlpha, then rescales, rotates and moves this container.
 * After maxTime plus a 2000 ms fade-back, the animation disposes itself, and doDispose detaches it
 * from the cloud.
 */
package app.clouds

import color.ColorTransforms

import kotlin.math.sin

import reporting.ErrorReporter as Logger

import rs.core.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MovieClip

import time.Timer

import util.Clock
import util.MathUtil

class CloudAnimation(private val cloud: Cloud, val clipSet: MovieClip) : DisplayObjectContainer() {
    var flipX: Boolean = false
    private var flipY: Boolean = false
    private val colorTransform = ColorTransforms.create()

    /**
     * Milliseconds since startTime, refreshed on every tick before updateAlpha reads it.
     */
    private var elapsed: Long = -1L
    private val maxTime = 30000f
    private val timer = Timer(66L)
    private val timerListener = object : EventListener<Timer> {
        override fun onEvent(value: Timer) {
            updateFrame()
        }
    }
    private val baseWidth: Float
    private val baseHeight: Float
    private var swayAmplitude: Float
    private var startTime: Long

    private fun updateFrame() {
        // A tick can still arrive once updateAlpha has disposed this container, so it is ignored
        // here.
        if (isDisposed()) {
            return
        }
        this.elapsed = Clock.now() - startTime
        updateAlpha()
        val scaleX = if (flipX) -1f else 1f
        val scaleY = if (flipY) -1f else 1f
        val size = cloud.image.getHeight()
        // Scale follows the cloud image's current height, so the clip tracks resizing of the
        // cloud.
        val scale = size / baseHeight
        setScaleX(scaleX * scale)
        setScaleY(scaleY * scale)
        setPivotX(baseWidth / 2)
        setPivotY(baseHeight / 2)
        val centerX = baseWidth / 2
        val centerY = baseHeight / 2
        // Sway in degrees, converted to radians next. For example, speed 100 gives amplitude 5, so
        // the tilt swings between -5 and +5 degrees with elapsed seconds.
        var aTheta = (swayAmplitude * sin((elapsed / 1000f).toDouble())).toFloat()
        aTheta = (aTheta * Math.PI / 180).toFloat()
        this.setRotation(aTheta)
        val ySpread = 2f
        // The y position bobs up to 2 units around the centre at twice the sway frequency.
        val y = centerY + (ySpread * sin((elapsed * 2f / 1000f).toDouble())).toFloat()
        this.setX(centerX)
        this.setY(y)
    }

    override fun doDispose() {
        timer.stop()
        timer.onTick.removeListener(timerListener)
        // Clearing the cloud's animation makes it eligible again for CloudSpawner, which skips
        // clouds that hold one.
        cloud.setAnimation(null)
    }

    fun updateAlpha() {
        // Three phases: a 2000 ms fade-in of the clip over the image, a steady middle, then after
        // maxTime a 2000 ms fade back to the image before disposal.
        when {
            (elapsed < 2000) -> {
                clipSet.setVisible(true)
                val a = MathUtil.map(elapsed.toFloat(), 0f, 2000f, 0f, 1f)
                this.clipSet.setAlpha(a)
                cloud.image.setAlpha(1 - a)
                return
            }

            (elapsed > maxTime) -> {
                val visibleRange = 2000f
                val slope = elapsed - maxTime
                if (slope < visibleRange) {
                    val a = MathUtil.map(slope, 0f, visibleRange, 0f, 1f)
                    this.clipSet.setAlpha(1 - a)
                    cloud.image.setAlpha(a)
                    return
                } else {
                    cloud.image.setAlpha(1f)
                }
                Logger.putBoolean("disposed", isDisposed())
                if (!isDisposed()) {
                    dispose()
                }
                return
            }
            else -> {
                clipSet.setColorTransform(colorTransform)
                cloud.image.setAlpha(0f)
            }
        }
    }

    init {
        timer.onTick.addListener(timerListener)
        this.addChild(clipSet)
        // Divides out the clip's scale to get its unscaled size, which updateFrame uses for scale
        // and pivot.
        baseWidth = clipSet.getWidth() / clipSet.getScaleX()
        baseHeight = clipSet.getHeight() / clipSet.getScaleY()
        // Speeds below 40, negative ones included, are raised to 40, so the sway amplitude is at
        // least 2 degrees.
        val size = Math.max(cloud.getSpeed(), 40f)
        this.swayAmplitude = size / 20
        timer.start()
        startTime = Clock.now()
    }
}
