/*
 * Makes a fresh StageCache for the given renderer on every call.
 */
package rs.lib.mp.pixi

import cache.StageCache

/** Makes the per-stage cache. */
object StageFactoryHolder {
    fun create(renderer: Renderer): StageCache = StageCache(renderer)
}
