/*
 * Copies run in array order and stop at the first IOException, leaving every source in place;
 * deletes start only after all copies succeed and try every path even when one fails.
 */
package file

import rs.core.p
import rs.core.task.Task
import java.io.File
import java.io.IOException

/**
 * Moves each relative path (a file or a folder) from srcDir to dstDir: copies all first and
 * deletes the sources only when every copy succeeded, so nothing is lost on a failure.
 * isCopyOk tells whether the copies succeeded; the task ends with an error if a copy or a
 * delete failed.
 */
class SafeMoveFilesTask(val srcDir: File, val dstDir: File, private val paths: Array<String>) : Task() {
    var isCopyOk = false
        private set

    /** The relative paths copied so far. */
    var copiedFiles: Array<String> = emptyArray()
        private set

    override fun doStart() {
        val copied = ArrayList<String>()
        val copyError = try {
            for (path in paths) {
                // Overwrites existing destination files; a folder is copied with its whole tree.
                File(srcDir, path).copyRecursively(File(dstDir, path), overwrite = true)
                copied.add(path)
            }
            null
        } catch (e: IOException) {
            e
        }
        // Recorded on failure too; e.g. paths a, b, c failing at b give [a].
        copiedFiles = copied.toTypedArray()
        isCopyOk = copyError == null
        if (copyError != null) {
            errorFinish(copyError)
            return
        }
        val failed = paths.filter { !File(srcDir, it).deleteRecursively() }
        // done is reached only when every copy and every delete succeeded.
        if (failed.isNotEmpty()) {
            p("SafeMoveFilesTask. Failed to delete $failed")
            errorFinish(IOException("Failed to delete $failed"))
            return
        }
        done()
    }
}
