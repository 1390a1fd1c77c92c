package rs.core.file

import java.io.File

/** File-system checks. */
object Events {
    @JvmStatic
    fun exists(path: String): Boolean = File(path).exists()
}
