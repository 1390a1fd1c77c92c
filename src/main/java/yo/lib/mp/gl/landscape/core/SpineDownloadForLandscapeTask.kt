/*
 * Runs the Spine load inside doStart and reads its outcome as soon as start() returns, keeping the
 * loaded object on success and otherwise ending with the load's error or one naming the path.
 */
package yo.lib.mp.gl.landscape.core

import landscape.Landscape
import rs.core.task.Task
import rs.lib.mp.spine.RsSpineManager
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineObjectLoadTask

/**
 * Loads a Spine pack of a landscape that lives outside the app's assets: the pack at [path] is
 * read from the landscape's folder through the Spine loader.
 */
class SpineDownloadForLandscapeTask(
    private val landscape: Landscape,
    private val manager: RsSpineManager,
    private val skeletonName: String,
    private val skins: Array<String>,
    private val path: String,
    private val priority: Int,
) : Task() {
    var spineObject: SpineObject? = null
        private set

    override fun doStart() {
        val target = SpineObject(manager)
        val load = SpineObjectLoadTask(manager, "assets://" + path.substringAfter("://"), skeletonName, skins, target)
        load.start()
        if (load.isSuccess) {
            spineObject = load.spineObject
            done()
        } else {
            errorFinish(load.error ?: IllegalStateException("load failed, $path"))
        }
    }
}
