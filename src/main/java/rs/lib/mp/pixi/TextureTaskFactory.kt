/*
 * Creates bitmap texture load tasks, from either a resource locator or a plain path, as
 * BitmapTextureLoadTask; the target texture is optional and null by default.
 */
package rs.lib.mp.pixi

import bitmap.BitmapTextureLoadTask
import common.ResourceLocator

object TextureTaskFactory {
    fun createFromLocator(renderer: Renderer, locator: ResourceLocator, texture: BaseTexture? = null): MpBitmapTextureLoadTask {
        return BitmapTextureLoadTask(renderer, locator, texture)
    }

    fun createFromPath(renderer: Renderer, path: String, texture: BaseTexture? = null): MpBitmapTextureLoadTask {
        return BitmapTextureLoadTask(renderer, path, texture)
    }
}
