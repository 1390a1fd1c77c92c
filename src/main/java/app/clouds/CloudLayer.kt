/*
 * Holds the clouds of one cumulus box both as a list and as display children, and reports the
 * box's size as its own. Its thread controller is the landscape's. Its play flag is only stored
 * here, for the box to read.
 */
package app.clouds

import rs.core.thread.ThreadController
import rs.lib.mp.pixi.DisplayObjectContainer

/** The clouds of a cumulus box, as large as the box; they play while the layer is in play. */
class CloudLayer(private val box: CumulusBox) : DisplayObjectContainer() {
    private val clouds = ArrayList<Cloud>()
    private val cloudSpawner = CloudSpawner(this)
    private var play = false

    fun getClouds(): List<Cloud> = clouds

    fun addCloud(cloud: Cloud) {
        // Added to the list and the display tree together, so the two stay in step.
        clouds.add(cloud)
        addChild(cloud)
    }

    fun getCloudSpawner(): CloudSpawner = cloudSpawner

    override fun getThreadController(): ThreadController = box.sky.landscape.threadController

    fun isPlay(): Boolean = play

    fun setPlay(value: Boolean) {
        play = value
    }

    override fun getWidth(): Float = box.getWidth()

    override fun getHeight(): Float = box.getHeight()
}
