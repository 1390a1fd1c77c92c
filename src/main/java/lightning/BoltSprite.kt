package lightning

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.TextureImage

/**
 * Scale goes on this container, so body.height stays the unscaled texture height that doLayout
 * reads.
 */
class BoltSprite(val body: TextureImage) : DisplayObjectContainer() {

    init {
        addChild(body)
    }
}
