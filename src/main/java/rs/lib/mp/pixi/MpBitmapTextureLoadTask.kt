/*
 * Subclasses supply only the platform decode. doStart reads the locator's bytes, decodes them at
 * the task's downscale, uploads the texture at the decoded size, and then finishes the task.
 */
package rs.lib.mp.pixi

import common.ResourceLocator

/**
 * Loads a bitmap file (PNG) from [locator] into the texture: the platform decodes it, then the
 * texture takes its size. A file that is missing or does not decode ends the task with an error.
 */
abstract class MpBitmapTextureLoadTask(renderer: Renderer, val locator: ResourceLocator, texture: BaseTexture?) :
    TextureLoadTask() {
    init {
        // Without a texture passed in, a new one is made from the renderer's texture manager, so
        // the task holds a texture from construction on.
        setTexture(texture ?: BaseTexture(renderer.textureManager))
        name = "MpBitmapTextureLoadTask, $locator"
    }

    /** Returns the decoded image's width and height. */
    protected abstract fun decode(bytes: ByteArray, downscale: Int): IntArray

    override fun doStart() {
        val size = try {
            decode(locator.read(), textureScale)
        } catch (e: Exception) {
            errorFinish(e)
            return
        }
        // size[0] is the width and size[1] the height, in the order decode returns them.
        getTexture().upload(size[0], size[1], textureScale)
        done()
    }
}
