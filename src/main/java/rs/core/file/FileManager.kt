/*
 * Returns a task only while the files folder is missing; when started, the task creates the folder
 * and counts one that already exists by then as success, since mkdirs returns false for it.
 */
package rs.core.file

import appcontext.AppContextHolder
import rs.core.task.Task
import java.io.IOException

object FileManager {
    /** A task that creates the app's files folder before files are written there; null when it exists. */
    fun createPrepareTask(): Task? {
        val dir = AppContextHolder.appContext().filesDir
        if (dir.isDirectory) return null
        return object : Task() {
            override fun doStart() {
                if (dir.mkdirs() || dir.isDirectory) done() else errorFinish(IOException("cannot create $dir"))
            }
        }
    }
}
