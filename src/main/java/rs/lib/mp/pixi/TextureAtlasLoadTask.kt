/*
 * Loads a texture atlas as a task group. doInit builds a main group holding an image load task and
 * a binary structure load task, taken from either a path or a pair of locators. When that group
 * finishes without cancellation or error, a GlTask is added and the atlas is built on the
 * renderer's render thread from the loaded texture and structure. Completing the GlTask then lets
 * the whole group finish. createTextureAtlas is the hook subclasses override to produce their own
 * StageLoader, and doDispose cancels unfinished sub-tasks and frees either the atlas or the bare
 * texture.
 */
package rs.lib.mp.pixi

import common.PathLocator
import common.ResourceLocator
import fb.FbAtlasLoader
import fb.MpFbTextureAtlas
import fb.FbLoadTask
import memory.MemoryHint
import rs.core.p
import rs.core.task.GlTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.core.task.TaskGroup

open class TextureAtlasLoadTask : TaskGroup {
    protected val renderer: Renderer
    private var quality = 1
    /**
     * -1 leaves the path as given; otherwise it selects a DpiScales prefix folder and is also set
     * on the loaded texture.
     */
    var resolutionIndex = -1
    var scale = 1f
    var textureFilter = -1
    private var imageExtension = "png"
    private var mipmaps = false
    private var pngPath: String? = null
    private var pngLocator: ResourceLocator? = null
    private var binLocator: ResourceLocator? = null
    private var textureOptions: BaseTexture? = null
    private var memoryHint: MemoryHint? = null
    private lateinit var mainTask: TaskGroup
    private var atlas: StageLoader? = null
    private lateinit var textureTask: TextureLoadTask
    private lateinit var binLoadTask: FbLoadTask
    var path: String? = null
        set(value) {
            field = value
            // Keeps the task name in step with the path for logging.
            name = "TextureAtlasLoadTask, path=" + field
        }

    constructor(renderer: Renderer, path: String, quality: Int) : super() {
        this.renderer = renderer
        name = "TextureAtlasLoadTask, path=" + path
        this.quality = quality
        this.path = path
    }

    /**
     * Locator variant: the name stays default until doInit, and the bin locator is required there.
     */
    constructor(
        renderer: Renderer,
        pngResourceLocator: ResourceLocator,
        binResourceLocator: ResourceLocator,
        quality: Int
    ) : super() {
        this.renderer = renderer
        pngLocator = pngResourceLocator
        binLocator = binResourceLocator
        this.quality = quality
    }

    fun getAtlas(): StageLoader? {
        return atlas
    }

    fun requireAtlas(): StageLoader {
        return atlas ?: throw IllegalStateException("Required value was null.")
    }

    fun requestAtlas(callback: AtlasCallback) = deliverAtlas(callback)

    fun setMipmaps(mipmap: Boolean) {
        this.mipmaps = mipmap
    }

    /**
     * If the group has succeeded, this hands back the stored atlas. Otherwise, if both sub-tasks
     * succeeded, it builds the atlas right away on the calling thread and removes the bin task
     * from the group. In every other case it reports null.
     */
    private fun deliverAtlas(callback: AtlasCallback) {
        if (isSuccess) {
            callback.onAtlasReady(atlas)
            return
        }
        val binTask = binLoadTask
        if (!binTask.isSuccess) {
            callback.onAtlasReady(null)
            return
        }
        if (!textureTask.isSuccess) {
            callback.onAtlasReady(null)
            return
        }
        val structure = binTask.data
        atlas = buildAtlas(structure as MpFbTextureAtlas)
        remove(binTask)
        callback.onAtlasReady(atlas)
    }

    private fun buildAtlas(structure: MpFbTextureAtlas): StageLoader {
        val texture = textureTask.getTexture()
        texture.setResolutionIndex(resolutionIndex)
        texture.setScale(scale)
        texture.setSourceName(path)
        // 0 when no memory hint was set.
        val hint = memoryHint?.hintValue() ?: 0
        return createTextureAtlas(texture, structure, hint)
    }

    protected open fun createTextureAtlas(texture: BaseTexture, structure: MpFbTextureAtlas, memHint: Int): StageLoader =
        StageLoader(texture, structure, memHint)

    private val mainTaskListener = object : Task.Callback {
        override fun onFinish(event: TaskEvent) {
            // On cancellation or error no GlTask is added, so no atlas is built.
            if (mainTask.isCancelled) return
            if (mainTask.error != null) {
                val error = mainTask.error
                p("TextureAtlasLoadTask error=${error}, path=${path}")
                return
            }
            val glTask = GlTask()
            glTask.name = "TextureAtlasLoadTask, glTask"
            // The GlTask joins the group before the render-thread job is posted, so the group
            // cannot finish until the atlas exists and done() is called.
            add(glTask)
            renderer.renderThread.post {
                // If the task was cancelled or disposed in the meantime, the job returns without
                // building, and glTask is left not done.
                if (isCancelled) return@post
                if (isDisposed) return@post
                val structure = binLoadTask.data
                val atlas = buildAtlas(structure as MpFbTextureAtlas)
                this@TextureAtlasLoadTask.atlas = atlas
                glTask.done()
            }
        }
    }

    override fun doDispose() {
        // Only a successful task owns a built atlas to dispose.
        if (isSuccess) {
            // A task with no path or locator succeeds with no atlas.
            atlas?.dispose()
        }
        if (::textureTask.isInitialized) {
            val textureTask = textureTask
            if (!textureTask.isFinished) {
                textureTask.cancel()
            }
            // Without success no atlas took over the texture, so it is freed directly.
            if (!isSuccess) {
                textureTask.getTexture().dispose()
            }
        }
        if (::binLoadTask.isInitialized && !binLoadTask.isFinished) {
            binLoadTask.cancel()
        }
    }

    override fun doFinish(e: TaskEvent) = run {
        super.doFinish(e)
        if (PixiDebug.enabled) {
            p("TextureAtlasLoadTask.doFinish(), path=${path}, name=${name}")
        }
    }

    override fun doInit() {
        pngPath = null
        var path = this.path
        val pngLocator = this.pngLocator
        // With neither a path nor a locator, no sub-tasks are added, so the group finishes without
        // an atlas.
        if (path == null && pngLocator == null) return
        if (renderer.isDisposed) {
            cancel()
            return
        }
        mainTask = TaskGroup()
        mainTask.name = "TextureAtlasLoadTask.mainTask"
        var prefix: String? = null
        // Inserts the DPI folder after the first path segment: with path "ui/icons" and
        // prefixes()[resolutionIndex] being P, this yields "ui/P/icons". A path without "/" just
        // gets "P/" in front.
        if (resolutionIndex != -1) {
            if (path == null) {
                throw IllegalStateException("Required value was null.")
            }
            val index = path.indexOf("/")
            if (index != -1) {
                prefix = path.substring(0, index)
                path = path.substring(index + 1)
            }
            path = DpiScales.prefixes()[resolutionIndex] + "/" + path
            if (prefix != null) {
                path = "" + prefix + '/' + path
            }
        }
        if (path != null) {
            // imageExtension is only "png" in this class, so pngPath gets path + ".png", and the
            // structure is read from the same base path + ".bin", e.g. "ui/P/icons.png" and
            // "ui/P/icons.bin".
            if ("png" == imageExtension) {
                pngPath = "" + path + ".png"
            }
            pngPath?.let {
                val textureTask = TextureTaskFactory.createFromLocator(renderer, PathLocator(it))
                textureTask.setQuality(quality)
                textureTask.setTextureFilter(textureFilter)
                textureTask.setTextureOptions(textureOptions)
                textureTask.setMemoryHint(memoryHint)
                textureTask.setMipmaps(mipmaps)
                this.textureTask = textureTask
                mainTask.add(textureTask)
            }
            val binPath = (path + ".bin")
            val treeLoadTask = FbAtlasLoader.load(PathLocator(binPath), "FbTextureAtlas")
            mainTask.add(treeLoadTask)
            binLoadTask = treeLoadTask
        } else if (pngLocator != null) {
            name = "TextureAtlasLoadTask, pngResourceId=" + pngLocator
            val task = TextureTaskFactory.createFromLocator(renderer, pngLocator)
            task.setQuality(quality)
            task.setTextureFilter(textureFilter)
            task.setTextureOptions(textureOptions)
            task.setMemoryHint(memoryHint)
            task.setMipmaps(mipmaps)
            textureTask = task
            mainTask.add(task)
            val r = binLocator ?: throw IllegalStateException("Required value was null.")
            val binLoader = FbAtlasLoader.load(r, "FbTextureAtlas")
            mainTask.add(binLoader)
            binLoadTask = binLoader
        }
        // The finish listener is attached before the main group joins this group, so its
        // completion is not missed.
        mainTask.onFinishCallback = mainTaskListener
        add(mainTask)
    }

    fun interface AtlasCallback {
        fun onAtlasReady(atlas: StageLoader?)
    }
}
