package files

import common.PathLocator
import common.ResourceLocator
import java.io.File

/** A file on disk; a relative or "assets://" path lies under the asset folder ([PathLocator.root]). */
class LocalFile(val path: String) : ResourceLocator {
    val file: File
        get() = File(path.removePrefix("assets://")).let { if (it.isAbsolute) it else File(PathLocator.root, it.path) }

    override fun read(): ByteArray = file.readBytes()

    override fun toString(): String = "LocalFile($path)"
}
