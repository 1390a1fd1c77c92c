/*
 * Chooses clouds on the host layer and attaches a CloudAnimation built from the atlas's frames.
 * spawnCloud animates one random cloud that is on screen, or falls back to the first cloud.
 * scheduleClouds staggers all unanimated clouds 400 ms apart, with frame indices from a
 * RandomSequence. atlas must be set before any animateCloud call, or it throws. Each path checks
 * getAnimation first, so a cloud never gets a second animation.
 */
package app.clouds

import random.RandomSequence
import random.Randoms

import rs.lib.mp.pixi.TextureImage as Image
import rs.lib.mp.pixi.MovieClip
import rs.lib.mp.pixi.SubTexture as MovieClipFrame
import rs.lib.mp.pixi.StageLoader

class CloudSpawner(private val host: CloudLayer) {
    var atlas: StageLoader? = null
    private fun pickVisibleCloud(): Cloud? {
        val height = host.getHeight()
        val width = host.getWidth()
        val items = ArrayList<Cloud>()
        (host.getClouds().forEach {
            val cloud = it as Cloud
            val speed = cloud.getSpeed()
            val sprite = cloud.image
            var x = cloud.getX()
            var y = cloud.getY()
            val cloudWidth = sprite.getWidth()
            val cloudHeight = sprite.getHeight()
            var right = x + cloudWidth
            var visible = true
            // Slow clouds (|speed| below 15) must lie fully inside the width, shifted right by one
            // cloud width when moving left. Fast rightward clouds must sit in the left half and
            // fast leftward ones in the right half. For example, with width 1000, cloud width 200
            // and speed 20, x 100 (right edge 300) is kept, while x 400 (right edge 600) is
            // dropped.
            if (Math.abs(speed) < 15) {
                if (speed >= 0) {
                    if (x <= 0 || right >= width) {
                        visible = false
                    }
                } else {
                    if (x <= cloudWidth || right >= width + cloudWidth) {
                        visible = false
                    }
                }
            } else {
                if (speed >= 0) {
                    if (x <= -cloudWidth || right >= width / 2) {
                        visible = false
                    }
                } else {
                    if (x <= width / 2 || right >= width + cloudWidth) {
                        visible = false
                    }
                }
            }
            // Clouds more than a quarter of their height above -height are excluded too.
            if (y < -height - cloudHeight / 4) {
                visible = false
            }
            if (!visible) {
                return@forEach
            }
            if (cloud.getAnimation() != null) return@forEach
            items.add(cloud)
        })
        if (items.size == 0) return null
        // nextDouble is in [0, 1), so the truncated product is always a valid index from 0 to size
        // - 1.
        return items[(Randoms.random.nextDouble() * items.size).toInt()]
    }

    private fun scheduleShow(cloud: Cloud, delay: Long, i: Int) {
        // animateCloud runs after the delay. A cloud animated in the meantime is turned away by its
        // first check.
        host.getThreadController().postDelayed({ showCloudAction(this, cloud, i) }, delay)
    }

    fun stop() {}

    fun animateCloud(cloud: Cloud, index: Int) {
        if (cloud.getAnimation() != null) return
        // An index of -1 asks for a random frame. Other values come from scheduleClouds' sequence.
        val finalIndex =
            if ((index != -1)) index
            else Randoms.randomInt(0, names.size - 1)
        val atlas = atlas ?: error("Required value was null.")
        val subTextures = atlas.createFrames("amelie")
        val clipSet = MovieClip(subTextures)
        clipSet.setVisible(false)
        clipSet.gotoFrame(finalIndex)
        val animation = CloudAnimation(cloud, clipSet)
        cloud.addChild(animation)
        val sprite: Image = cloud.image
        val finalFrame: MovieClipFrame = clipSet.frames[finalIndex]
        // Scales the clip so the chosen frame matches the cloud image's displayed size.
        animation.setScaleX(sprite.getWidth() / finalFrame.rect.width)
        animation.setScaleY(sprite.getHeight() / finalFrame.rect.height)

        val generator = Randoms.random
        // Half the animations, on average, are mirrored horizontally.
        if (generator.nextDouble() < 0.5) {
            animation.flipX = true
        }
        cloud.setAnimation(animation)
    }

    fun spawnCloud() {
        var cloud = pickVisibleCloud()
        // If no cloud is on screen, the first cloud is tried, and nothing happens when it is
        // already animated or the layer has none.
        if (cloud == null) {
            val clouds = host.getClouds()
            if (clouds.isEmpty()) return
            cloud = clouds[0] as Cloud
            if (cloud.getAnimation() != null) return
        }
        animateCloud(cloud, -1)
    }

    fun scheduleClouds() {
        val clouds = host.getClouds()
        var index = 0
        val delay = 400
        var iter: RandomSequence? = null
        val count = names.size
        val step = 3
        iter = RandomSequence(count, step)
        clouds.forEach {
            val cloud = it as Cloud
            if (cloud.getAnimation() != null) {
                // Animated clouds still use up a delay slot. For clouds [animated, free, free],
                // the free ones show after 400 and 800 ms.
                index++
                return@forEach
            }
            if (index == clouds.size) return
            scheduleShow(cloud, (index * delay).toLong(), iter.next())
            index++
        }
    }

    companion object {
        /**
         * Only the array's size is read here, to bound frame indices.
         */
        private val names: Array<String> = arrayOf(
            "cat_00",
            "dog_small",
            "sheep_00",
            "teddy_drunk",
            "zyxel",
        )

        private fun showCloudAction(spawner: CloudSpawner, cloud: Cloud, i: Int) {
            spawner.animateCloud(cloud, i)
        }
    }
}
