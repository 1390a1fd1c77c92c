/*
 * Finds files under the app's "appdata" directory whose records have expired, or that have no
 * record at all, and moves them into the purge directory. doStart loads the records through
 * LoadAppdataFileEntities, and onFileEntitiesReady walks the directory and matches each file's
 * relative path against the record paths. It then hands the collected relative paths to a
 * SafeMoveFilesTask. The task calls done() right away when nothing is to be purged, and otherwise
 * calls it in onMoveFiles once the move ends.
 */
package yo.lib.mp.model.appdata

import appcontext.AppContextHolder
import entity.AppdataFileEntity
import file.SafeMoveFilesTask
import reporting.ErrorReporter
import rs.core.file.StorageDirs
import rs.core.p
import rs.core.task.Task
import time.TimeUtils
import yo.core.options.AppOptions
import java.io.File

class PurgeAppdataFilesTask : Task() {
    /**
     * Holds the expired records matched for the most recently processed file; cleanExpiredEntities
     * prunes it after a successful copy.
     */
    private var expiredEntities: ArrayList<AppdataFileEntity>? = null
    /**
     * When true, every record whose path matches a file counts as expired, whatever its timestamp.
     */
    var debugPurgeAll: Boolean = false
    private val onMoveFiles = Task.Callback { event ->
        val moveFilesTask = event.task as SafeMoveFilesTask
        // If the copy step failed, the copied paths are reported and the task finishes without
        // pruning any records.
        val ok = moveFilesTask.isCopyOk
        if (!ok) {
            val logger = ErrorReporter
            logger.putString("copiedFiles", moveFilesTask.copiedFiles.contentToString())
            logger.captureException(Exception("Failed to copy files"))
            done()
            return@Callback
        }
        val okMove = moveFilesTask.isSuccess
        val srcDir = moveFilesTask.srcDir
        val dstDir = moveFilesTask.dstDir
        p(("""
    PurgeAppdataFilesTask. Files moved, okCopyFiles=$ok, ok=$okMove
    srcDir=$srcDir
    dstDir=$dstDir
    paths=${moveFilesTask.copiedFiles.joinToString("\n")}
    """).trimIndent())

        cleanExpiredEntities()

        done()
    }

    /**
     * Removes, in place, each record whose timestamp is already in the past; nothing happens while
     * the list is still null.
     */
    private fun cleanExpiredEntities() {
        val now = TimeUtils.now()
        expiredEntities?.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val entity = iterator.next()
                if (now > TimeUtils.toMillis(entity.timestamp)) {
                    iterator.remove()
                }
            }
        }

    }

    override fun doStart() {
        loadAppdataFileEntities()
    }

    /**
     * Uses the listFiles filter only as a visitor: it recurses into subdirectories and adds plain
     * files to result, and always returns false so the returned array stays empty.
     */
    private fun deepCollectFiles(dir: java.io.File, result: java.util.ArrayList<java.io.File>) {
        dir.listFiles { _: java.io.File, name: String? ->
            if (name == null) return@listFiles false
            val file = java.io.File(dir, name)
            if (file.isDirectory) {
                deepCollectFiles(file, result)
                return@listFiles false
            }
            result.add(file)
            return@listFiles false
        }
    }

    private fun loadAppdataFileEntities() {
        val task = LoadAppdataFileEntities()
        task.onFinishCallback = Task.Callback {
            val entities: List<AppdataFileEntity> = task.entities
            onFileEntitiesReady(entities)
        }
        task.start()
    }

    internal fun onFileEntitiesReady(entities: List<AppdataFileEntity>) {
        val context = AppContextHolder.appContext()

        val now = TimeUtils.now()
        lateinit var file: java.io.File
        file = File(context.filesDir, "appdata")
        val filesList = ArrayList<java.io.File>()
        deepCollectFiles(file, filesList)
        val purgePaths = ArrayList<String>()

        p("Purging AppData files...")

        val parentPath = file.path
        for (collectedFile in filesList) {
            val filePath = collectedFile.path

            // A collected file outside the root would break the substring below, so this throws
            // instead.
            if (!filePath.startsWith(parentPath)) {
                val logger = ErrorReporter
                logger.putString("path", filePath)
                logger.putString("parentPath", parentPath)
                throw IllegalStateException("path doesn't start with parentPath")
            }

            // Cuts off the root path and its separator; e.g. root "/data/files/appdata" and file
            // "/data/files/appdata/landscapes/a.jpg" give "landscapes/a.jpg".
            val relativePath = collectedFile.path.substring(file.path.length + 1)
            val matchingEntities = ArrayList<AppdataFileEntity>()
            var entityReferenceFound = false
            for (entity in entities) {
                val directoryPath = entity.path
                // A record matches when either path is a prefix of the other; the first match
                // decides for the file because of the break below, even when only the record path
                // begins with the file path and nothing is purged.
                if (!(relativePath.startsWith(directoryPath) || directoryPath.startsWith(relativePath))) continue

                val entityExpiredTimeMs = TimeUtils.toMillis(entity.timestamp)
                val expired = now > entityExpiredTimeMs || debugPurgeAll
                if (relativePath.startsWith(directoryPath)) {
                    if (expired) {
                        matchingEntities.add(entity)
                        p("$relativePath expired")
                        // With record path "landscapes", the file "landscapes/a.jpg" queues the
                        // whole "landscapes" folder once; a record naming the file itself queues
                        // just that file.
                        if (relativePath.startsWith("$directoryPath/")) {
                            if (!purgePaths.contains(directoryPath)) {
                                purgePaths.add(directoryPath)
                            }
                        } else {
                            // e.g. file-based expire, just add file
                            purgePaths.add(relativePath)
                        }
                    } else {
                        // 86400000 is the number of ms in a day, so 43200000 ms left logs 0.5
                        // days.
                        val expiresInDays = (entityExpiredTimeMs - now) / 86400000f
                        p("$relativePath expires in $expiresInDays days")
                    }
                }
                entityReferenceFound = true
                break
            }

            expiredEntities = matchingEntities
            // A file with no matching record is reported and queued for purge, unless its path is
            // already queued.
            if (!entityReferenceFound && !purgePaths.contains(relativePath)) {
                val logger = ErrorReporter
                logger.putString("relativePath", relativePath)
                logger.putInt("installVersionCode", AppOptions.installVersionCode)
                logger.captureException(Exception("file entity not found"))
                p("$relativePath file missing in records")
                purgePaths.add(relativePath)
            }
        }

        if (purgePaths.size == 0) {
            p("No files to purge. Done.")
            done()
            return
        }

        file = File(context.filesDir, "appdata")
        val purgeDir = File(StorageDirs.purgeDir, "appdata")
        val moveTask: Task = SafeMoveFilesTask(file, purgeDir, purgePaths.toTypedArray<String>())
        moveTask.onFinishCallback = onMoveFiles
        moveTask.start()
    }
}
