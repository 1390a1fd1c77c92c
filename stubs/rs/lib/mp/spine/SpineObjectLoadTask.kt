// Stand-in for the native Spine runtime wrapper's loader. A pack "assets://dir/name.zip" is the
// asset folder dir/name/ holding the skeleton files and the atlas image name.png (or the image
// that setTexturePath names). A skeleton file (e.g. grandpa.skel) is JSON:
//   {"bones": {"ground": [x, y]}, "slots": {"slot": "setup attachment" or null},
//    "skins": {"skin": {"slot": "attachment"}}, "bounds": [left, top, right, bottom],
//    "animations": {"name": duration, "name2": {"duration": 1.0, "frames": 30,
//                   "events": {"step": [0.25, 0.75]}, "bounds": [l, t, r, b]}}}
// frames default to 30 a second; a name missing from "animations" is an animation the skeleton lacks.
package rs.lib.mp.spine

import common.PathLocator
import rs.core.task.Task
import java.io.IOException

/**
 * Loads [skeletonName] (or the skeleton the object was told by setSkeleton) from the pack at
 * [path] into [spineObject]: start() reads it and finishes with success; a missing or broken
 * file, a missing image or a skin of [skins] that the skeleton lacks ends it with an error.
 */
class SpineObjectLoadTask(
    private val manager: RsSpineManager,
    private val path: String,
    private val skeletonName: String,
    private val skins: Array<String>,
    private val target: SpineObject,
) : Task() {
    private var texturePath: String? = null

    /** Whether the skeleton file came from the manager's cache. */
    var isCachedSkeletonLoad = false
        private set

    /** The loaded object, after a successful load. */
    var spineObject: SpineObject? = null
        private set

    init {
        name = "SpineObjectLoadTask, $path"
    }

    fun setTexturePath(path: String) {
        texturePath = path
    }

    override fun doStart() {
        try {
            val pack = path.removePrefix("assets://").removeSuffix(".zip")
            val skeleton = target.skeletonName ?: skeletonName
            if (skeleton.isEmpty()) throw IOException("no skeleton name, $path")
            isCachedSkeletonLoad = manager.isCached("$pack/$skeleton")
            val data = manager.load("$pack/$skeleton")
            for (skin in skins) {
                if (skin !in data.skins) throw IOException("skin $skin not in $pack/$skeleton")
            }
            val image = PathLocator(texturePath?.removePrefix("assets://") ?: "$pack/${pack.substringAfterLast('/')}.png").read()
            if (image.size < 8 || image[1] != 'P'.code.toByte() || image[2] != 'N'.code.toByte()) {
                throw IOException("atlas image is not a PNG, $path")
            }
            target.onLoaded(pack, skeleton, data)
        } catch (e: Exception) {
            errorFinish(e)
            return
        }
        spineObject = target
        done()
    }
}
