/*
 * getFbObject is null until loading succeeds, then an MpFbDisplayObject.
 */
package fb

import common.ResourceLocator

/** Loads a display-object tree structure. */
class MpFbDisplayObjectTask(locator: ResourceLocator) : FbLoadTask(locator, "FbDisplayObject") {
    fun getFbObject(): Any? = data
}
