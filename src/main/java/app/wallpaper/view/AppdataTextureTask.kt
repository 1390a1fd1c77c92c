/*
 * Loads a texture for one appdata file in two stages inside a single task group. A background
 * thread task runs an optional file-manager prepare step and then downloads the file, one after
 * the other. If that succeeds, the downloaded file is loaded as a bitmap texture. The loaded
 * texture replaces this task's texture and gets a factory that can rebuild the whole task. Init
 * and retry both start the chain again from the download.
 */
package app.wallpaper.view

import rs.core.file.FileDownloadTask
import rs.core.file.FileManager
import rs.core.log
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.core.task.TaskGroup
import rs.core.task.ThreadTask
import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.MpBitmapTextureLoadTask
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.TextureLoadTask
import rs.lib.mp.pixi.TextureTaskFactory
import platform.Threads
import yo.lib.mp.model.appdata.AppdataFileDownloadTask

class AppdataTextureTask(
    private val renderer: Renderer,
    private val serverPath: String,
    private val fileId: Long
) : TextureLoadTask() {
    /**
     * Non-null from startLoadTask until the group finishes or doCancel clears it.
     */
    private var loadTask: TaskGroup? = null
    /**
     * Set by the download callback only when the download finished without cancellation or error;
     * startBitmapLoad reads it.
     */
    private lateinit var bitmapPath: String

    init {
        setUserCanRetryAfterError(true)
    }

    /**
     * Attached to a loaded texture so that a new AppdataTextureTask can be built for that same
     * texture with the original path, file id and flags.
     */
    class BitmapTextureFactory(
        private val texture: BaseTexture,
        private var renderer: Renderer,
        private val serverPath: String,
        private val fileId: Long,
        private val flags: Int
    ) : TextureLoadTask.TaskFactory() {
        /**
         * Builds a fresh task with the same path, id and flags.
         */
        override fun createTask(): TextureLoadTask {
            val task = AppdataTextureTask(renderer, serverPath, fileId)
            task.texture = texture
            task.setFlags(flags)
            return task
        }
    }

    private fun onBitmapLoaded(event: TaskEvent) {
        // The finish callback is installed only on the task that startBitmapLoad creates, and this
        // cast relies on that task's type.
        val task = event.getTask() as MpBitmapTextureLoadTask
        log("task.isSuccess=" + task.isSuccess + ", task.error=" + task.error)
        if (task.isSuccess) {
            val bitmapTexture = task.requireTexture()
            // The factory captures the flags current at load time, so a rebuilt task uses the same
            // flags.
            bitmapTexture.setTaskFactory(
                BitmapTextureFactory(
                    bitmapTexture,
                    renderer,
                    serverPath,
                    fileId,
                    getFlags()
                )
            )
            texture = bitmapTexture
        }
    }

    private fun startBitmapLoad() {
        // The current texture is passed in so that the bitmap is loaded into that texture object.
        val task = TextureTaskFactory.createFromPath(renderer, bitmapPath, texture)
        task.setFlags(getFlags())
        task.setOnFinishCallbackFun { onBitmapLoaded(it) }
        // Throws if loadTask was already cleared by cancellation or by the group finishing before
        // the thread task's callback runs.
        val group = checkNotNull(loadTask)
        group.add(task)
    }

    private fun storeBitmapPath(file: FileDownloadTask) {
        bitmapPath = checkNotNull(file.resultFile).getPath()
    }

    private fun createDownloadTask(): FileDownloadTask {
        val task = AppdataFileDownloadTask(serverPath, fileId)
        task.onFinishCallback = Task.Callback {
            // Leaves bitmapPath unset on cancellation or error.
            if (task.isCancelled || task.error != null) return@Callback
            storeBitmapPath(task)
        }
        return task
    }

    private fun startLoadTask() {
        val taskGroup = TaskGroup().also { group ->
            loadTask = group
            group.setName("AppdataTextureDownloadTask.loadTask")
            // Clears loadTask first, so doCancel sees no running group after this point.
            group.onFinishCallback = Task.Callback {
                loadTask = null
                val error = group.error
                val isCancelled = group.isCancelled
                log("loadTask.error=" + group.error + ", serverPath=" + serverPath + ", isCancelled=" + isCancelled)
                // Only a non-cancelled failure is reported; the success path continues through
                // startBitmapLoad.
                if (group.isCancelled || error == null) return@Callback
                errorFinish(error)
            }
        }
        // The lambda runs on the background thread and returns the inner group of prepare and
        // download tasks.
        val mainTask = ThreadTask(Threads.getBackground()) {
            val group = TaskGroup()
            group.setName("AppdataTextureDownloadTask.c")
            val prepareTask = FileManager.createPrepareTask()
            if (prepareTask != null) {
                // With "successive", the prepare step, when there is one, completes before the
                // download starts.
                group.add(prepareTask, false, "successive")
            }
            group.add(createDownloadTask(), false, "successive")
            group
        }.also { task ->
            task.onFinishCallback = Task.Callback {
                log("mainTask.onFinishCallback(), mainTask.isSuccess=" + task.isSuccess + ", mainTask.isCancelled=" + task.isCancelled)
                if (!task.isSuccess) return@Callback
                startBitmapLoad()
            }
        }
        taskGroup.add(mainTask)
        // The group is added as a child of this task before it is started.
        add(taskGroup)
        taskGroup.start()
    }

    override fun doCancel() {
        loadTask?.let {
            if (it.isRunning) {
                it.cancel()
            }
            loadTask = null
        }
    }

    override fun doInit() = startLoadTask()

    override fun doRetry(retry: Boolean) = startLoadTask()
}
