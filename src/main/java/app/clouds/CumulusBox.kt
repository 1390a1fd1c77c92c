package app.clouds

import context.LandscapeContext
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

    /** Playing starts the animations on the clouds at once. */
    fun setPlay(play: Boolean) {
        layer.setPlay(play)
        if (play) controller.resume()
    }

    override fun doDispose() {
        controller.dispose()
        super.doDispose()
    }
}
