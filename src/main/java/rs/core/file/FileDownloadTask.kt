/*
 * The copy runs synchronously inside doStart, so start() returns only after the download has ended
 * in done or errorFinish.
 */
package rs.core.file

import rs.core.task.Task
import java.io.File
import java.net.URL

/**
 * Copies [url] (file: or http:) into [resultFile], through a temporary file so that a failed
 * copy leaves no partial file. An unreachable URL ends the task with the error.
 */
open class FileDownloadTask(val url: String, val resultFile: File) : Task() {
    init {
        name = "FileDownloadTask, url=$url"
    }

    override fun doStart() {
        try {
            resultFile.parentFile?.mkdirs()
            val tmp = File(resultFile.path + ".part")
            URL(url).openStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
            // renameTo reports failure only as false, which is turned into an exception so it ends
            // the task like any other error.
            if (!tmp.renameTo(resultFile)) throw IllegalStateException("rename failed, $resultFile")
        } catch (e: Exception) {
            errorFinish(e)
            return
        }
        done()
    }
}
