package files

import common.ResourceLocator
import java.io.File

/** A file on disk. */
class LocalFile(val path: String) : ResourceLocator {
    override fun read(): ByteArray = File(path).readBytes()

    override fun toString(): String = "LocalFile($path)"
}
