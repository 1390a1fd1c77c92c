/*
 * Runs the sky's cumulus clouds: one layer holding the cloud images and a controller, created over
 * the box, that animates them. Listening in the sky switches the controller's enabled flag.
 * setPlay stores play on the layer and resumes the controller. Loading lays the clouds out once
 * the atlas arrives.
 */
package app.clouds

import context.LandscapeContext
import rs.core.task.Task
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.pixi.TextureImage
import sky.Sky
import sky.SkyObject

/**
 * The cumulus clouds of the sky: a cloud layer and the controller that plays cloud animations
 * on it while the box listens (is in the sky) and the landscape is visible.
 */
class CumulusBox(sky: Sky) : SkyObject(sky) {
    private val layer = CloudLayer(this)
    val controller: CloudBoxController

    init {
        addChild(layer)
        controller = CloudBoxController(this)
    }

    fun getContext(): LandscapeContext = sky.landscape.context

    fun getLayer(): CloudLayer = layer

    override fun setListening(isListening: Boolean) {
        controller.setEnabledFlag(isListening)
    }

    /**
     * Lays [count] cloud images (region "cloud" of the atlas at [path]) across the top of the box
     * once the atlas has loaded (and again as the box's size changes); while playing, they get animations at once.
     */
    fun loadClouds(path: String, count: Int) {
        val task = TextureAtlasLoadTask(sky.landscape.renderer, path, 4)
        task.onFinishCallback = Task.Callback {
            // A failed load adds no clouds.
            if (!task.isSuccess) return@Callback
            val region = task.requireAtlas().findRegion("cloud")
            for (i in 0 until count) {
                // All clouds share the one region and the same speed of 10.
                layer.addCloud(Cloud(TextureImage(region), 10f))
            }
            doLayout()
            // Resumed here because play may have been turned on before any clouds existed.
            if (layer.isPlay()) controller.resume()
        }
        task.start()
    }

    /** Lays the clouds across the top of the box; the sky's resizes lay them out again. */
    override fun doLayout() {
        val clouds = layer.getClouds()
        for ((i, cloud) in clouds.withIndex()) {
            // Each cloud is centred in its share of the width. With a width of 900 and three
            // clouds, the centres fall at 150, 450 and 750, and every top sits at a tenth of the
            // height.
            cloud.x = width * (2 * i + 1) / (2 * clouds.size) - cloud.image.width / 2
            cloud.y = height * 0.1f
        }
    }

    /** Playing starts the animations on the clouds at once. */
    fun setPlay(play: Boolean) {
        layer.setPlay(play)
        if (play) controller.resume()
    }

    override fun doDispose() {
        // The controller is disposed before the base disposal.
        controller.dispose()
        super.doDispose()
    }
}
