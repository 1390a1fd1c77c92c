/*
 * Loads a sprite tree from two local files sharing one base path: path.png as a texture and
 * path.bin as an FbDisplayObject tree, each read by a child task added in doInit. When the task
 * finishes successfully, doFinish joins the two results into a SpriteTree stored as this task's
 * resource. On failure it disposes the texture if the texture task was created.
 */
package rs.lib.mp.pixi

import fb.MpFbDisplayObject
import fb.MpFbDisplayObjectTask
import fb.MpFbLoader
import files.LocalFile
import reporting.ErrorReporter
import rs.core.task.TaskEvent

class SpriteTreeDiskLoadTask(renderer: Renderer, private val path: String, private val textureScale: Int) : RendererTask(renderer) {
    private lateinit var textureLoadTask: TextureLoadTask
    private lateinit var dobTreeTask: MpFbDisplayObjectTask
    private var dobTree: MpFbDisplayObject? = null

    init {
        name = "SpriteTreeDiskLoadTask(), path=$path"
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        // Returns before reading the lateinit child tasks when this task never started.
        if (!isStarted) return
        if (isSuccess) {
            // A success without a tree object is reported with both tasks' cancel and error state,
            // then thrown.
            if (dobTreeTask.getFbObject() == null) {
                val l = ErrorReporter
                l.putString("dobTreeTask.error", dobTreeTask.error.toString())
                l.putBoolean("dobTreeTask.isCancelled", dobTreeTask.isCancelled)
                l.putBoolean("isCancelled", isCancelled)
                throw IllegalStateException("fbObject is null, while SpriteTreeDiskLoadTask is successful")
            }
            val dobTree = dobTreeTask.getFbObject() as MpFbDisplayObject
            this.dobTree = dobTree
            val texture = textureLoadTask.texture
            texture.setPath(path)
            this.resource = SpriteTree(texture, dobTree)
        } else {
            // The lateinit check covers a failure that came before doInit created the texture
            // task.
            if (this::textureLoadTask.isInitialized) textureLoadTask.texture.dispose()
        }
    }

    override fun doInit() {
        // A disposed renderer cancels the load before any child task is created.
        if (this.renderer.isDisposed) {
            cancel()
            return
        }
        run {
            val fileName = "$path.png"
            this.textureLoadTask = TextureTaskFactory.createFromLocator(
                this.renderer,
                LocalFile(fileName)
            )
        }
        textureLoadTask.textureScale = textureScale
        // The texture task inherits this task's enabled flag.
        textureLoadTask.isEnabled = isEnabled
        add(this.textureLoadTask)
        run {
            val fileName = "$path.bin"
            this.dobTreeTask = MpFbLoader.instance.createTask(LocalFile(fileName), "FbDisplayObject")
        }
        add(this.dobTreeTask)
    }

    override fun toString(): String {
        return super.toString() + ", path=" + path
    }
}
