/*
 * Ties a display object to a world position: setting worldX or worldZ places it on the view at
 * once through the landscape view's projector, and setting direction or flipX mirrors only the
 * content child. An assigned ticker calls tick each frame, which advances the running script in
 * seconds while the play state is on.
 */
package yo.lib.mp.gl.landscape.actor

import app.math.Direction
import app.math.Rect
import app.math.Rectangle
import app.math.Vector2
import app.scripting.Script
import context.LandscapeContext
import landscape.Landscape
import rs.core.event.Signal
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Renderer
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.gl.landscape.core.Projector

/**
 * An actor of a landscape view: a display object holding its [content], placed in the world by
 * x (across) and z (depth) and projected onto the view, facing [direction] (1 = left, 2 = right;
 * the content is mirrored for left, and once more when [flipX]). It runs one [Script] at a time,
 * advanced by its [ticker] while it plays.
 */
open class LandscapeActor(val landscapeView: LandscapeView, val content: DisplayObject) : DisplayObjectContainer() {
    val landscape: Landscape
        get() = landscapeView.landscape
    val context: LandscapeContext
        get() = landscapeView.context

    open var worldX = 0f
        set(value) {
            field = value
            project()
        }
    open var worldZ = 0f
        set(value) {
            field = value
            project()
        }
    /** Height above the ground, for props that follow an actor. */
    var worldY = 0f
    open var direction = Direction.RIGHT
        set(value) {
            field = value
            updateMirror()
        }
    var flipX = false
        set(value) {
            field = value
            updateMirror()
        }

    /** Screen placement follows the world position while true; an actor drawn by another is not projected. */
    var isProjected = true
    var toDisposeOnExit = true
    var vx = 0f
    var isPlayState = true
        private set

    /** The hit area by edges, kept in the display object's hit rectangle by [doAfterHitRectChange]. */
    var hitBounds: Rect = Rect()
    val bounds = Bounds()

    var script: Script? = null
        private set
    var ticker: Renderer.Ticker? = null
        set(value) {
            // Detaches from the old ticker first, so at most one ticker drives the actor.
            field?.onTick?.remove(::tick)
            field = value
            value?.onTick?.add(::tick)
        }

    val projector: Projector?
        get() = landscapeView.projector

    fun requireProjector(): Projector = checkNotNull(projector)

    /** Screen scale of the depth: 1 at depth 0, smaller farther away. */
    val zScale: Float
        get() = projector?.scaleAt(worldZ) ?: 1f

    /**
     * Own scale times depth scale, e.g. scale 1, vectorScale 0.5, focal 500 and depth 500 give
     * 0.25.
     */
    val screenScale: Float
        get() = scale * zScale

    /**
     * The display x and y (those project() sets), not worldX and worldZ.
     */
    val worldPositionXY: Vector2
        get() = Vector2(x, y)

    val worldPositionXZ: Vector2
        get() = Vector2(worldX, worldZ)

    /**
     * Content keeps its own scaleX until direction or flipX is first set, since only their setters
     * call updateMirror.
     */
    init {
        addChild(content)
    }

    fun setWorldPositionXZ(p: Vector2) {
        // Each assignment projects, so the first projection uses the old depth and the second
        // settles the position.
        worldX = p.values[0]
        worldZ = p.values[1]
    }

    /** Places the actor on the view at its world position. */
    fun project() {
        val projector = projector ?: return
        if (!isProjected) return
        val screen = projector.project(worldPositionXZ)
        x = screen.values[0]
        y = screen.values[1]
    }

    private fun updateMirror() {
        // Mirrored when exactly one of facing left and flipX holds: left alone gives -1, right
        // with flipX gives -1, left with flipX gives 1.
        content.scaleX = if ((direction == Direction.LEFT) != flipX) -1f else 1f
    }

    open fun doAfterHitRectChange() {
        val r = hitBounds
        // Edges to origin and size, e.g. left 10, top 20, right 50, bottom 80 give width 40 and
        // height 60.
        hitRect = Rectangle(r.left, r.top, r.right - r.left, r.bottom - r.top)
    }

    fun setPlay(value: Boolean) {
        // Unchanged values return early, so doPlayStateChange hears only real changes.
        if (isPlayState == value) return
        isPlayState = value
        doPlayStateChange(value)
    }

    open fun doPlayStateChange(isPlay: Boolean) {}

    /** A depth for drawing order only; NaN for none. */
    var pseudoZ = Float.NaN
        private set

    fun setPseudoZ(value: Float) {
        pseudoZ = value
    }

    /** Runs [script] on this actor (an arena actor); [callback] hears when it finishes. */
    fun runScript(script: Script, callback: ((Script) -> Unit)? = null) {
        this.script?.cancel()
        this.script = script
        // Throws ClassCastException when this actor is not an ArenaActor; the callback clears
        // script only if it still holds the finished one, so a script started meanwhile is kept.
        script.start(this as app.core.ArenaActor) { s ->
            if (this.script === s) this.script = null
            callback?.invoke(s)
        }
    }

    private fun tick(deltaMs: Long) {
        // Milliseconds to seconds, e.g. 16 ms gives 0.016; a paused actor's script does not
        // advance.
        if (isPlayState) script?.update(deltaMs / 1000f)
    }

    fun removeFromParent() {
        val p = parent ?: return
        p.removeChild(this)
        doRemoved()
    }

    open fun doRemoved() {}

    override fun dispose() {
        // Repeat calls return early; the script is cancelled and the ticker dropped before the
        // actor leaves its parent and the container is disposed.
        if (isDisposed) return
        script?.cancel()
        ticker = null
        removeFromParent()
        super.dispose()
    }

    /** Edges that tell [onChange] when one is set. */
    class Bounds : Rect() {
        /**
         * Fires once per edge set, so setting all four edges fires four times.
         */
        val onChange = Signal<Unit>()
        override var left = 0f
            set(v) { field = v; onChange.dispatch(Unit) }
        override var top = 0f
            set(v) { field = v; onChange.dispatch(Unit) }
        override var right = 0f
            set(v) { field = v; onChange.dispatch(Unit) }
        override var bottom = 0f
            set(v) { field = v; onChange.dispatch(Unit) }
    }
}
