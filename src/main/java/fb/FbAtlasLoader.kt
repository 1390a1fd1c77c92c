/*
 * Passes typeName through unchecked; FbLoadTask rejects unknown types when started.
 */
package fb

import common.ResourceLocator

/** Makes the load tasks of atlas structure files. */
object FbAtlasLoader {
    fun load(locator: ResourceLocator, typeName: String): FbLoadTask = FbLoadTask(locator, typeName)
}
