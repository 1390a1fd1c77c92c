/*
 * Wraps one cloud image, added as the only child at construction. It has a fixed signed speed and
 * a replaceable animation slot, which is null when none plays.
 */
package app.clouds

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.TextureImage

/** A cloud: its image and its signed horizontal speed; at most one animation plays on it. */
class Cloud(val image: TextureImage, private val speed: Float) : DisplayObjectContainer() {
    private var animation: CloudAnimation? = null

    init {
        addChild(image)
    }

    fun getSpeed(): Float = speed

    fun getAnimation(): CloudAnimation? = animation

    fun setAnimation(value: CloudAnimation?) {
        animation = value
    }
}
