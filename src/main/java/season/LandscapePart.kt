/*
 * Parts form a tree. init, start, attach, detach and dispose each run this part's hook and recurse
 * into the children. Attach goes parent first and detach goes children first, so a child finds its
 * parent's display object in place. The Landscape set by init is shared across the tree, and
 * context, view and renderer are read from it. Reading them before init throws.
 */
package season

import context.LandscapeContext
import context.LandscapeContextDelta
import landscape.Landscape
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.task.Task
import rs.core.task.TaskGroup
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Renderer
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * A part of a landscape, with child parts. Lifecycle: init (once, when added to the landscape or
 * to an initialised parent), an optional preload task, start, attach/detach (shown or hidden)
 * and dispose. While attached it follows the landscape context: a season change reaches
 * doSeasonChange. Its display object is found by name in the parent part, or for a part
 * without one, is a container of its own on the landscape view.
 */
open class LandscapePart(val name: String) {
    /**
     * Null until init, and set once, as init checks.
     */
    private var landscape: Landscape? = null
    var parent: LandscapePart? = null
        private set
    private val children = ArrayList<LandscapePart>()
    var displayObject: DisplayObject? = null
        private set
    /**
     * True when attach made the container itself, so only then does detach remove it.
     */
    private var ownDisplayObject = false
    private var _content: DisplayObject? = null
    val content: DisplayObject?
        get() = _content
    var seasonId: String? = null
    var isAttached = false
        private set
    var isDisposed = false
        private set

    /** The part's path in the part tree, e.g. "village/ground". */
    val path: String
        get() = parent?.let { it.path + "/" + name } ?: name

    /**
     * A single listener instance is kept so that detach removes the same one attach added.
     */
    private val contextListener = EventListener<Event> { e ->
        doLandscapeContextChange(e.data as LandscapeContextDelta)
    }

    fun getLandscape(): Landscape = landscape ?: error("LandscapePart not initialised, path=$path")

    fun getContext(): LandscapeContext = getLandscape().context

    fun getView(): LandscapeView = getLandscape().view

    fun getRenderer(): Renderer = getLandscape().renderer

    fun getVectorScale(): Float = getView().vectorScale

    fun setContent(v: DisplayObject?) {
        _content = v
    }

    /**
     * The parent is set before init, so the child's path and lookups see it. Under a parent that
     * is not yet initialised, the child waits for the parent's init.
     */
    fun add(part: LandscapePart) {
        part.parent = this
        children.add(part)
        landscape?.let { part.init(it) }
    }

    fun init(landscape: Landscape) {
        // Adding an initialised part to an initialised parent throws here.
        check(this.landscape == null) { "LandscapePart initialised twice, path=$path" }
        this.landscape = landscape
        // The landscape is set before doInit, so getContext, getView and getRenderer work inside
        // it.
        doInit()
        for (child in children) child.init(landscape)
    }

    /** This part's and its children's preload tasks as one task, or null when none has one. */
    fun createPreloadTask(): Task? {
        val tasks = listOfNotNull(doCreatePreloadTask()) + children.mapNotNull { it.createPreloadTask() }
        // No tasks give null and one task is returned as it is. Only two or more are wrapped in a
        // TaskGroup.
        if (tasks.size < 2) return tasks.firstOrNull()
        return TaskGroup().also { group -> tasks.forEach { group.add(it) } }
    }

    fun start() {
        // The parent's doStart runs before its children start.
        doStart()
        for (child in children) child.start()
    }

    fun attach() {
        // A second attach does nothing.
        if (isAttached) return
        val found = parent?.findDisplayObject(name)
        // For example, a part named ground whose parent's container has a child named ground
        // reuses that child. Otherwise a new container with that name goes into the parent's
        // container, or into the view for a root or a non-container parent.
        ownDisplayObject = found == null
        displayObject = found ?: DisplayObjectContainer().also {
            it.setName(name)
            (parent?.displayObject as? DisplayObjectContainer ?: getView()).addChild(it)
        }
        isAttached = true
        getContext().onChange.addListener(contextListener)
        doAttach()
        // Children attach after this part's doAttach, and not at all while hasContent is false.
        if (hasContent()) for (child in children) child.attach()
    }

    fun detach() {
        if (!isAttached) return
        // Children detach first, then this part's hook runs, the reverse of attach.
        for (child in children) child.detach()
        doDetach()
        getContext().onChange.removeListener(contextListener)
        isAttached = false
        val dob = displayObject
        // Only a container made by attach is removed. A display object found in the parent stays
        // in the parent's tree.
        if (ownDisplayObject && dob != null) dob.parent?.removeChild(dob)
        // Cleared in both cases, so the next attach looks the display object up again.
        displayObject = null
    }

    fun dispose() {
        if (isDisposed) return
        // Detaching first removes the context listener before any disposal runs.
        detach()
        for (child in children) child.dispose()
        // Children are disposed before this part is marked and its hook runs.
        isDisposed = true
        doDispose()
    }

    /** Attaches the child parts again, to this part's new content. */
    protected fun reattachChildren() {
        // Each child is detached and attached again, so it looks up its display object afresh.
        for (child in children) {
            child.detach()
            child.attach()
        }
    }

    /** The display object named [partName] in this part, for a child part of that name. */
    open fun findDisplayObject(partName: String?): DisplayObject? =
        if (partName == null) null else (displayObject as? DisplayObjectContainer)?.getChildByNameOrNull(partName)

    /** Children attach only while this part has content to hold them. */
    open fun hasContent(): Boolean = true

    /** The season this part shows: the context's. */
    open fun resolveSeasonId(): String = getContext().season.id

    /** The folder the season files are under; null means the landscape folder. */
    open fun getSeasonRootPath(): String? = null

    protected open fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        // A delta that covers everything also counts as a season change.
        if (delta.all || delta.season) doSeasonChange()
    }

    protected open fun doInit() {}
    protected open fun doCreatePreloadTask(): Task? = null
    protected open fun doStart() {}
    protected open fun doAttach() {}
    protected open fun doDetach() {}
    protected open fun doSeasonChange() {}
    protected open fun doDispose() {}
}
