/*
 * Keeps distinct textures in insertion order and drops disposed ones on every add and every read;
 * getTextures returns the held list itself, not a copy.
 */
package landscape

import rs.lib.mp.pixi.BaseTexture

/** The textures a landscape holds for its preloaded parts; disposed textures drop out. */
class TextureController {
    private val textures = ArrayList<BaseTexture>()

    fun add(texture: BaseTexture) {
        textures.removeAll { it.isDisposed }
        if (texture !in textures) textures.add(texture)
    }

    fun getTextures(): List<BaseTexture> {
        textures.removeAll { it.isDisposed }
        return textures
    }
}
