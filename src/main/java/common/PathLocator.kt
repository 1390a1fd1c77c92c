package common

import java.io.File

/** An asset, by its path inside the asset folder [root]. */
class PathLocator(val path: String) : ResourceLocator {
    override fun read(): ByteArray = File(root, path).readBytes()

    override fun toString(): String = "PathLocator($path)"

    companion object {
        /** The asset folder; the project's src/main/assets when run from the project root. */
        @JvmStatic
        var root = File("src/main/assets")
    }
}
