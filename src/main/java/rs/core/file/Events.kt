/*
 * Checks existence through LocalFile's resolved file on each call.
 */
package rs.core.file

import files.LocalFile

/** File-system checks; a relative path lies under the asset folder, as for [LocalFile]. */
object Events {
    @JvmStatic
    fun exists(path: String): Boolean = LocalFile(path).file.exists()
}
