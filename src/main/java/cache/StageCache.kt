/*
 * Holds the renderer's current UI atlas: update replaces it, and dispose clears it back to null.
 */
package cache

import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.UiAtlas

/** The stage's UI caches; they follow the stage's UI atlas. */
class StageCache(val renderer: Renderer) {
    var uiAtlas: UiAtlas? = null
        private set

    fun update(atlas: UiAtlas) {
        uiAtlas = atlas
    }

    fun dispose() {
        uiAtlas = null
    }
}
