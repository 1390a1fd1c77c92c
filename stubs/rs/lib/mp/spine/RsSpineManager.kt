// Stand-in for the native Spine runtime wrapper's manager: reads skeleton files from the assets
// and keeps them, so a second load of the same file is a cached load.
package rs.lib.mp.spine

import common.PathLocator

class RsSpineManager {
    private val cache = HashMap<String, SpineSkeletonData>()

    fun isCached(path: String): Boolean = path in cache

    /** [path] is inside the asset folder; a missing file throws. */
    fun load(path: String): SpineSkeletonData =
        cache.getOrPut(path) { SpineSkeletonData.parse(PathLocator(path).read().decodeToString()) }
}
