/*
 * A shared instance makes display-object load tasks; any other typeName fails require with
 * IllegalArgumentException before a task is made.
 */
package fb

import common.ResourceLocator

/** Makes the load tasks of display-object structure files. */
class MpFbLoader {
    fun createTask(locator: ResourceLocator, typeName: String): MpFbDisplayObjectTask {
        require(typeName == "FbDisplayObject") { "MpFbLoader: unknown type $typeName" }
        return MpFbDisplayObjectTask(locator)
    }

    companion object {
        @JvmField
        val instance = MpFbLoader()
    }
}
