/*
 * Runs as a renderer task made of child steps added in doInit: one download per missing file, then
 * a build step added last. The build step checks the queued downloads, dispatches onDownloaded,
 * and hands the disk load to the render thread, whose tree becomes this task's resource.
 */
package landscape

import appcontext.AppContextHolder
import rs.core.event.EventDispatcher
import rs.core.file.FileDownloadTask
import rs.core.task.Task
import rs.lib.mp.pixi.RendererTask
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import java.io.File

/**
 * Loads the sprite tree of a season of a downloaded landscape: "<seasonId>.png" and ".bin" are
 * downloaded from [rootUrl] into [cacheFolder] (under the app's files folder) unless already
 * there, then the tree is built from them on the render thread. [onDownloaded] fires once the
 * missing files have been downloaded.
 */
class SpriteTreeDownloadTask(
    landscape: Landscape,
    private val seasonId: String,
    private val landscapeIndex: Int,
    private val rootUrl: String,
    cacheFolder: String
) : RendererTask(landscape.renderer) {
    val onDownloaded = EventDispatcher()
    private val dir = File(AppContextHolder.appContext().filesDir, cacheFolder)
    private val downloads = ArrayList<FileDownloadTask>()
    private var priority = 0

    init {
        name = "SpriteTreeDownloadTask, season=$seasonId, landscapeIndex=$landscapeIndex"
    }

    /** The download's place in the queue; higher goes first. */
    fun setPriority(value: Int) {
        priority = value
    }

    override fun doInit() {
        for (fileName in listOf("$seasonId.png", "$seasonId.bin")) {
            val file = File(dir, fileName)
            // A file already on disk is not fetched again, so a cached season queues no download
            // and fires no onDownloaded.
            if (file.exists()) continue
            val download = FileDownloadTask("$rootUrl/$fileName", file)
            downloads.add(download)
            add(download, false, "successive")
        }
        add(BuildStep(), false, "successive")
    }

    private inner class BuildStep : Task() {
        override fun doStart() {
            // A failed, cancelled or unfinished download ends the whole task with an error before
            // anything is loaded.
            if (downloads.any { !it.isSuccess }) {
                errorFinish(IllegalStateException("download failed, season=$seasonId"))
                return
            }
            if (downloads.isNotEmpty()) onDownloaded.dispatch(this@SpriteTreeDownloadTask)
            renderer.renderThread.post {
                // The task may have been cancelled or ended before the posted block runs, and then
                // the load is skipped.
                if (!isRunning) return@post
                val load = SpriteTreeDiskLoadTask(renderer, File(dir, seasonId).path, 4)
                load.start()
                val tree = load.resource
                if (tree == null) {
                    errorFinish(load.error ?: IllegalStateException("no sprite tree, season=$seasonId"))
                    return@post
                }
                // Clearing the load task's reference leaves this task as the only one of the two
                // that holds the tree.
                load.resource = null
                resource = tree
                done()
            }
        }
    }
}
