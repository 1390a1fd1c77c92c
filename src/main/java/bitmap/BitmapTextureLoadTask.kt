/*
 * Plugs Android bitmap decoding into the shared texture load task; the path constructor wraps its
 * path in a PathLocator.
 */
package bitmap

import android.graphics.BitmapFactory
import common.PathLocator
import common.ResourceLocator
import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.MpBitmapTextureLoadTask
import rs.lib.mp.pixi.Renderer
import java.io.IOException

/** Decodes the image with Android's BitmapFactory; a path is an asset path. */
class BitmapTextureLoadTask(renderer: Renderer, locator: ResourceLocator, texture: BaseTexture?) :
    MpBitmapTextureLoadTask(renderer, locator, texture) {

    constructor(renderer: Renderer, path: String, texture: BaseTexture?) : this(renderer, PathLocator(path), texture)

    override fun decode(bytes: ByteArray, downscale: Int): IntArray {
        val options = BitmapFactory.Options()
        // downscale becomes inSampleSize, so a value of 2 decodes at half the width and half the
        // height.
        options.inSampleSize = downscale
        // A null decode throws an IOException that names the locator.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: throw IOException("not an image, $locator")
        val size = intArrayOf(bitmap.width, bitmap.height)
        // The bitmap is recycled once its size has been read.
        bitmap.recycle()
        return size
    }
}
