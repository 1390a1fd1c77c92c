/*
 * The folder is computed on each read and is not created here.
 */
package rs.core.file

import appcontext.AppContextHolder
import java.io.File

object StorageDirs {
    /** The trash for purged files, outside filesDir: cacheDir/purge, which the system may clear. */
    val purgeDir: File
        get() = File(AppContextHolder.appContext().cacheDir, "purge")
}
