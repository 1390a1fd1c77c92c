/*
 * Reads a resource's bytes from disk and resolves relative paths against the shared root at each
 * read.
 */
package common

import java.io.File

/** An asset, by its path inside the asset folder [root]; an absolute path is a file on disk. */
class PathLocator(val path: String) : ResourceLocator {
    override fun read(): ByteArray = File(path).let { if (it.isAbsolute) it else File(root, path) }.readBytes()

    override fun toString(): String = "PathLocator($path)"

    /**
     * Changing root affects every later read of every relative locator.
     */
    companion object {
        /** The asset folder; the project's src/main/assets when run from the project root. */
        @JvmStatic
        var root = File("src/main/assets")
    }
}
