package fb

import common.ResourceLocator

/** Loads a display-object tree structure. */
class MpFbDisplayObjectTask(locator: ResourceLocator) : TreeActor(locator, "FbDisplayObject") {
    fun getFbObject(): Any? = data
}
