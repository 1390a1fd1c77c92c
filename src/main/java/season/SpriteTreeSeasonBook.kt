/*
 * Loads a landscape's seasonal sprite tree, either from disk or as a download, and swaps it into
 * its container when the season changes. A load runs as a RendererTask. Its start signal marks the
 * landscape as loading. Its finish callback installs the new tree, disposes the old one, and calls
 * finishLoading. While no tree is shown, an optional landscape stub covers the ground from the
 * horizon down; the first tree attached after it fades in over about 600 ms, and the stub is
 * removed once the fade ends. A restored renderer context reloads the season at once, or on the
 * next attach if the part is detached. seasonLoadTask and loadingSeasonId describe the one load in
 * flight.
 */
package season

import landscape.Landscape
import landscape.SpriteTreeDownloadTask
import reporting.ErrorReporter
import platform.BuildInfo
import platform.Threads
import rs.core.event.EventListener
import rs.core.file.Events
import rs.core.file.PathUtil
import rs.core.log
import rs.core.severe
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.core.task.TimeoutTask
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.RendererTask
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import seasons.Seasons
import time.Timer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.appdata.AppdataServer

abstract class SpriteTreeSeasonBook(name: String) : LandscapePart(name) {
    private var landscapeIndex = 0
    private var landscapeId: String? = null
    private var seasonPath: String? = null

    @JvmField
    protected var seasonAttached: Boolean = false
    /**
     * Holds at most one load in flight. It is cleared when the load finishes, is replaced, or the
     * part is disposed.
     */
    private var seasonLoadTask: RendererTask? = null
    private var spriteTree: SpriteTree? = null
    private var landscapeStub: LandscapeStub? = null

    /**
     * The season being loaded. The seasonId setter is only called once a load succeeds.
     */
    private var loadingSeasonId: String? = null
    private var seasonFadeInTimer: Timer? = null
    private var seasonAlpha = 0f
    /**
     * Set when the renderer context is restored while the part is detached, so that the next
     * doAttach reloads instead of reusing the old tree.
     */
    private var pendingAttach = false
    /**
     * Records that the start signal fired, so onFinish can log a finish that had no recorded
     * start.
     */
    private var seasonLoadStarted = false

    private var preloadEnabled: Boolean = false

    // 1 - season files are read from disk, 2 - season files are downloaded
    private var fileResidence = 1

    @JvmField
    protected var landscapeStubEnabled = true

    protected fun onSpriteTreeAttached() {}
    protected fun onSpriteTreeDetached() {}

    /**
     * Registered in doInit and removed in doDispose. Textures from before the context was lost are
     * not reused; the season is loaded again.
     */
    private val contextRestoredListener: () -> Unit = {
        if (this.isAttached) {
            startSeasonLoad()
        } else {
            pendingAttach = true
        }
    }

    private fun onSeasonLoadStarted(e: TaskEvent) {
        seasonLoadStarted = true

        if (this.isDisposed) {
            ErrorReporter.report(IllegalStateException("SpriteTreeSeasonBook LoadTask.onStartSignal(), but part disposed"))
            return
        }
        this.getLandscape().startLoading()
    }

    private val loadTaskFinishListener = object : Task.Callback {

        private fun applyLoadedSeason() {
            // The checks below require a task that was started and is no longer running. A missing
            // season id throws instead of installing a tree.
            val tsk = seasonLoadTask ?: error("Required value was null.")
            if (tsk.isRunning()) throw IllegalStateException("seasonLoadTask is running")
            if (!tsk.isStarted()) throw IllegalStateException("seasonLoadTask was not started")
            val seasonId = loadingSeasonId ?: error("SeasonBook, loadingSeasonId is null, skipped, this=${this}")

            // The task is unhooked and the in-flight state is cleared before the success check, so
            // a failed load still frees the slot for the next one.
            tsk.onStartSignal.remove(onSeasonStartListener)
            tsk.onFinishCallback = null
            seasonLoadTask = null
            loadingSeasonId = null

            if (!tsk.isSuccess) return

            val spriteTree = tsk.resource ?: error("Required value was null.")
            // A tree that arrives after disposal is disposed here, because no other code owns it.
            if (isDisposed) {
                // disposed
                spriteTree.dispose()
                return
            }
            this@SpriteTreeSeasonBook.seasonId = seasonId

            // The old tree is taken off the container before it is disposed, and only then is the
            // new tree stored.
            if (isAttached) detachSpriteTree()
            getSpriteTree()?.dispose()
            setSpriteTree(spriteTree)
            if (getPreloadEnabled()) {
                // With preload on, the new base texture is handed to the landscape's texture
                // controller.
                getLandscape().getTextureController().add(spriteTree.getBaseTexture())
            }
            val landscape = this@SpriteTreeSeasonBook.getLandscape().getInfo()
            if (getSpriteTree() == null) {
                error("spriteTree is null, loadedSeasonId=$seasonId, landscape=${landscape.getId()}, task.error=${tsk.getError()}, task.isSuccess=${tsk.isSuccess}, task.isCancelled=${tsk.isCancelled}")
            }

            // While attached, the new root is shown at once and the children are attached again to
            // the new tree.
            if (isAttached) {
                attachSpriteTree()
                reattachChildren()
            }
        }

        override fun onFinish(event: TaskEvent) {
            if (!seasonLoadStarted) {
                severe("Season load start is not recorded, path=" + path)
            }
            seasonLoadStarted = false
            // finishLoading runs whenever applyLoadedSeason returns normally, including for a
            // failed task or a disposed part.
            applyLoadedSeason()

            this@SpriteTreeSeasonBook.getLandscape().finishLoading()
        }
    }

    private val fadeInListener = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            onFadeInTick(e as Timer)
        }

        private fun onFadeInTick(value: Timer) {
            val tmr = seasonFadeInTimer ?: error("Required value was null.")
            // Each tick adds the timer delay divided by 600. With the 16 ms timer from
            // startSeasonFadeIn that is about 0.027 per tick, so alpha first passes 1 on the 38th
            // tick, roughly 600 ms in.
            this@SpriteTreeSeasonBook.seasonAlpha += tmr.getDelay() / 600f
            // Once alpha passes 1 it is clamped to 1, the timer is stopped and dropped, and the
            // stub is removed.
            if (seasonAlpha > 1) {
                seasonAlpha = 1f
                tmr.stop()
                tmr.onTick.removeListener(this)
                seasonFadeInTimer = null
                if (landscapeStub != null) {
                    removeLandscapeStub()
                }
            }
            updateSpriteAlpha()
        }
    }

    private val onSeasonStartListener = { e: TaskEvent ->
        onSeasonLoadStarted(e)
    }

    private fun updateSpriteAlpha() {
        val s = content ?: error("Required value was null.")
        s.setAlpha(seasonAlpha)
    }

    fun startSeasonFadeIn() {
        val stage = this.getLandscape().getStage() ?: error("Required value was null.")
        // Low-end renderers skip the fade: the stub goes at once and the tree is shown fully
        // opaque.
        if (stage.renderer.isLowEnd()) {
            if (landscapeStub != null) removeLandscapeStub()
            seasonAlpha = 1f
            updateSpriteAlpha()
            return
        }

        seasonAlpha = 0f
        updateSpriteAlpha()
        // A timer left over from an earlier fade is only reported. The new timer then replaces it
        // in the field.
        if (seasonFadeInTimer != null) {
            ErrorReporter.report(IllegalStateException("seasonFadeInTimer != null"))
        }
        val tmr = Timer(16L)
        tmr.onTick.addListener(fadeInListener)
        tmr.start()
        seasonFadeInTimer = tmr
    }

    private fun removeLandscapeStub() {
        val container = displayObject as DisplayObjectContainer
        val landscapeStub = this.landscapeStub ?: error("Required value was null.")
        container.removeChild(landscapeStub)
        landscapeStub.dispose()
        this.landscapeStub = null
    }

    private fun markSeasonFileUsage(path: String) {
        // The path must contain a slash, and the text after the last slash must be a known season
        // id. Otherwise it is reported with the season and path as extras.
        val pathSlash = path.lastIndexOf("/")

        if (pathSlash == -1) {
            throw IllegalStateException("slash missing in path")
        }

        val seasonFile = path.substring(pathSlash + 1)

        if (Seasons.ids.contains(seasonFile) == false) {
            with(ErrorReporter) {
                putString("season", seasonFile)
                putString("filePath", path)
                error("File name is not a season")
            }
        }

        // The usage mark lasts 12 hours (43,200,000 ms) in debug builds and 7 days (604,800,000
        // ms) otherwise.
        val expirationMs = if (BuildInfo.isDebug) 12 * 60 * 60 * 1000L else 7 * 24 * 3600 * 1000L
        YoModel.appdataRepo.markFileUsage(path, expirationMs)
    }

    private fun scheduleFileUsageMark() {
        // Only downloaded season files (fileResidence 2) are marked.
        if (fileResidence != 2) return
        // Nothing is marked until a season has been loaded.
        val season = this.seasonId ?: return

        val path = AppdataServer.buildRelativePathForLandscapeResource("$landscapeId/$season")
        // The mark is written on a background thread. A part disposed before the post runs marks
        // nothing.
        Threads.getBackground().post { if (isDisposed) return@post; markSeasonFileUsage(path) }
    }

    /**
     * The fade timer is stopped (the tree shown whole) and the content is replaced by an empty
     * container, so content stays non-null after a detach.
     */
    private fun detachSpriteTree() {
        // Clears the flag and calls the hook before any display changes.
        seasonAttached = false
        onSpriteTreeDetached()
        seasonFadeInTimer?.let {
            it.stop()
            it.onTick.removeListener(fadeInListener)
            // A fade cut short ends whole: its stub is gone, so no fade starts on a re-attach.
            seasonAlpha = 1f
            updateSpriteAlpha()
        }
        seasonFadeInTimer = null
        val sprite = this@SpriteTreeSeasonBook.content
        if (sprite != null) {
            val container = this@SpriteTreeSeasonBook.displayObject as DisplayObjectContainer?
            if (sprite.parent == container && container != null) {
                container.removeChild(sprite)
            }
        }
        setContent(DisplayObjectContainer())
    }

    private fun startSeasonLoad() {
        val renderer = this.getRenderer()
        // The current tree is taken off at once, so that the stub below can cover the view while
        // the new load runs.
        if (this@SpriteTreeSeasonBook.content != null) {
            detachSpriteTree()
        }
        if (landscapeStub == null && landscapeStubEnabled) {
            createLandscapeStub()
        }
        // Any earlier load is cancelled, so that only the new task's result is applied.
        seasonLoadTask?.cancel()
        val id = resolveSeasonId()
        loadingSeasonId = id
        val tsk = createSeasonLoadTask(
            renderer = renderer,
            seasonId = id
        )
        seasonLoadTask = tsk
        tsk.start()
    }

    private fun buildSeasonPath(seasonId: String): String {
        // getSeasonRootPath takes precedence over the landscape directory. For example, root "L",
        // seasonPath "s" and season "winter" give "L/s/winter"; with no seasonPath the result is
        // "L/winter".
        val root = this@SpriteTreeSeasonBook.getSeasonRootPath() ?: this.getLandscape().getDirPath()
        val seasonPath = this@SpriteTreeSeasonBook.seasonPath
        val dir = if (seasonPath != null) "$root/$seasonPath" else root
        return "$dir/$seasonId"
    }

    private fun createSeasonLoadTask(renderer: Renderer, seasonId: String): RendererTask {
        // 1 selects a disk load and 2 a download. Any other value throws.
        val seasonLoadTask = when (fileResidence) {
            1 -> createLocalSeasonTask(renderer, seasonId)
            2 -> createDownloadSeasonTask(renderer, seasonId)
            else -> throw IllegalStateException("Unexpected fileResidence=${fileResidence}")
        }
        // Every task gets the same wiring, so start and finish reach this part whether the tree is
        // local or downloaded.
        seasonLoadTask.isEnabled = preloadEnabled
        seasonLoadTask.onStartSignal.add(onSeasonStartListener)
        seasonLoadTask.onFinishCallback = loadTaskFinishListener

        return seasonLoadTask
    }

    private fun createDownloadSeasonTask(renderer: Renderer, seasonId: String): RendererTask {
        val rootUrl = AppdataServer.getLandscapeRootUrl(null) + "/" + landscapeId
        val relativePath = AppdataServer.buildRelativePathForLandscapeResource(landscapeId + "/" + seasonId)
        val cacheFolder = "appdata/landscape/$landscapeId"
        // The download is cached under appdata/landscape/<landscapeId>.
        val tsk = SpriteTreeDownloadTask(getLandscape(), seasonId, landscapeIndex, rootUrl, cacheFolder)
        tsk.setPriority(12)
        // The file is marked as used once, after a download, with the same relative path that
        // scheduleFileUsageMark builds.
        tsk.onDownloaded.addListenerOnce(object :
            EventListener<Any?> {
            override fun onEvent(e: Any?) {
                markSeasonFileUsage(relativePath)
            }
        })
        // The landscape watches the task only from its first start onward.
        tsk.onStartSignal.addOnce { this@SpriteTreeSeasonBook.getLandscape().watchTask(tsk) }
        return tsk
    }

    private fun createLocalSeasonTask(renderer: Renderer, seasonId: String): RendererTask {
        val seasonPath = buildSeasonPath(seasonId)
        var p = seasonPath

        // The check looks for "<parent>/<seasonId>.png". For "L/s/winter" the parent is "L/s", so
        // the file checked is "L/s/winter.png". If that file is missing, the summer path is loaded
        // instead.
        val seasonPngExists = Events.exists(PathUtil.getParentPath(p) + "/" + seasonId + ".png")
        if (!seasonPngExists) {
            p = buildSeasonPath("summer")
        }
        return SpriteTreeDiskLoadTask(renderer, p, 4)
    }

    private fun ensureSeasonLoaded() {
        var id = resolveSeasonId()
        val taskSeasonId = loadingSeasonId
        // A load of the same season is left running. A load of a different season is cancelled,
        // and its task must exist.
        if (taskSeasonId != null) {
            if (taskSeasonId == id) {
                return
            }
            seasonLoadTask?.cancel() ?: error("Required value was null.")
            seasonLoadTask = null
        }
        // No load starts when the wanted season is already installed.
        if (this.seasonId == id) return
        val renderer = this.getRenderer()
        if (seasonLoadTask != null) {
            throw IllegalStateException("seasonLoadTask is not null, seasonId=$id")
        }
        loadingSeasonId = id
        val tsk = createSeasonLoadTask(renderer = renderer, seasonId = id)
        seasonLoadTask = tsk
        tsk.start()
    }

    protected fun getSpriteTree(): SpriteTree? {
        return spriteTree
    }

    fun getPreloadEnabled() : Boolean{
        return preloadEnabled
    }

    override fun hasContent(): Boolean {
        return content != null
    }

    fun setSeasonPath(v: String?) {
        seasonPath = v
    }

    protected fun setSpriteTree(v: SpriteTree?) {
        spriteTree = v
    }

    fun setLandscape(landscape: Landscape, index: Int) {
        fileResidence = 2
        landscapeId = AppdataServer.resolveNativeLandscapePath(landscape.getInfo().getId())
        landscapeIndex = index
    }

    override fun doSeasonChange() {
        ensureSeasonLoaded()
    }

    fun setPreloadEnabled(enabled: Boolean) {
        preloadEnabled = enabled
    }

    override fun findDisplayObject(partName: String?): DisplayObject? {
        if (!isAttached) throw IllegalStateException("SeasonBook is not attached")
        // The name is looked up only among the direct children of the tree's root. A null name
        // gives null.
        if (partName == null) return null
        val spriteTree = this.spriteTree ?: error("Required value was null.")
        return spriteTree.getRoot().getChildByNameOrNull(partName)
    }

    protected override fun doAttach() {
        // A context restored while detached restarts the load here, and the old tree is not
        // attached.
        if (pendingAttach) {
            pendingAttach = false
            startSeasonLoad()
            return
        }
        val spriteTree = this@SpriteTreeSeasonBook.spriteTree
        // With no tree loaded yet, the stub covers the view until the first load finishes.
        if (spriteTree == null) {
            if (landscapeStubEnabled) {
                createLandscapeStub()
            }
            return
        }
        if (spriteTree.getRoot() == null) throw IllegalStateException(
            "SeasonBook.doAttach(), spriteTree.getRoot() is null, skipped, seasonId=$seasonId, path=$path"
        )
        attachSpriteTree()
        // The tree attached here may belong to an older season, so the current season is loaded if
        // it differs.
        ensureSeasonLoaded()
    }

    private fun attachSpriteTree() {
        seasonAttached = true
        val spriteTree = this.spriteTree ?: error("Required value was null.")
        val root = spriteTree.getRoot() ?: error("Required value was null.")
        val container = displayObject as DisplayObjectContainer
        container.addChild(root)
        this@SpriteTreeSeasonBook.setContent(root)
        val landscapeStub = (landscapeStub)
        // The fade runs only while a stub exists. Without a stub the tree keeps its current alpha.
        if (landscapeStub != null) {
            //stub is removed after fade in ends
            startSeasonFadeIn()
        }
        onSpriteTreeAttached()

    }

    private fun createLandscapeStub() {
        // At most one stub may exist. Callers check for it or remove it first.
        if (landscapeStub != null) throw RuntimeException("landscapeStub is not null")
        val stub = LandscapeStub(getView())
        val y = getView().getHorizonLevel()
        val container = displayObject as DisplayObjectContainer
        container.addChild(stub)
        // The stub starts one vector-scale unit above the horizon and runs down to the view
        // height. For example, with a view height of 1000, a horizon of 600 and a vector scale of
        // 2, the top is at 598 and the height is 400.
        stub.setY(y - 1 * getVectorScale())
        stub.setWidth(getView().getWidth())
        stub.setHeight(getView().getHeight() - y)
        landscapeStub = stub
    }

    protected override fun doCreatePreloadTask(): Task? {
        val renderer = this.getRenderer()
        val id = resolveSeasonId()
        // The preload task takes the in-flight slot, so it throws if a load is already running.
        if (seasonLoadTask != null) throw IllegalStateException("seasonLoadTask is not null, seasonId=$id")
        loadingSeasonId = id
        val tsk = createSeasonLoadTask(renderer = renderer, seasonId = id)
        seasonLoadTask = tsk
        // Unlike the other load paths, this task is not started here. It is returned wrapped in a
        // TimeoutTask with a 2000 ms limit.
        val task = TimeoutTask(2000L, tsk)
        task.setName("SpriteTreeSeasonBook.doCreatePreloadTask, timeoutTask")
        return task
    }

    protected override fun doDetach() {
        // The stub goes first, then the tree, so that nothing is left in the container.
        if (landscapeStub != null) removeLandscapeStub()
        detachSpriteTree()
    }

    protected override fun doDispose() {
        val renderer = this.getRenderer()
        renderer.onContextRestored.remove(contextRestoredListener)
        var tsk = this.seasonLoadTask
        if (tsk != null) {
            log("seasonLoadTask.isRunning()=" + tsk.isRunning())
            // A running task is cancelled. A finished task that was never applied only has its
            // signal and callback removed.
            if (tsk.isRunning()) {
                tsk.cancel()
            } else {
                tsk.onStartSignal.remove(onSeasonStartListener)
                tsk.onFinishCallback = null
            }
            this@SpriteTreeSeasonBook.seasonLoadTask = null
        }
        // The tree, the timer and the timer's listener are released before the superclass dispose
        // runs.
        this@SpriteTreeSeasonBook.spriteTree?.dispose()
        this@SpriteTreeSeasonBook.spriteTree = null
        this@SpriteTreeSeasonBook.seasonFadeInTimer?.stop()
        this@SpriteTreeSeasonBook.seasonFadeInTimer?.onTick?.removeListener(fadeInListener)
        this@SpriteTreeSeasonBook.seasonFadeInTimer = null
        super.doDispose()
    }

    protected override fun doStart() {
        // Each start refreshes the usage mark for a downloaded season file.
        scheduleFileUsageMark()
    }

    protected override fun doInit() {
        val renderer = this.getRenderer()
        renderer.onContextRestored.add(contextRestoredListener)
    }


}
