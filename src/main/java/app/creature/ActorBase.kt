/*
 * A creature with a start point, a pivot-visibility flag and an auto-turn flag, all set by
 * callers. place moves it to the start point and adds it to the arena only if it has no parent;
 * enter does the same and then sets its facing from the start x. Activation puts it in the context
 * crowd and calls the appearance hook, and dispose takes it out of the crowd before the base
 * disposal runs.
 */
package app.creature

import app.math.Direction
import app.math.Vector2
import yo.lib.mp.gl.landscape.arena.Arena

/**
 * A creature that appears at a start point: [place] shows it there at once, [enter] has it walk
 * in from there. It counts in the landscape's crowd while activated and gets a random look then.
 */
abstract class ActorBase(arena: Arena) : Creature(arena) {
    private var pivotHidden = true
    private var autoTurn = true
    private var startPoint = Vector2(0f, 0f)

    /** Whether it turns by itself to the way it moves. */
    fun isAutoTurn(): Boolean = autoTurn

    fun setAutoTurn(value: Boolean) {
        autoTurn = value
    }

    /** The skeleton files; the first is loaded. */
    fun setSkeletonNames(names: Array<String>) {
        // first() throws NoSuchElementException on an empty array, and any later names are
        // ignored.
        skeletonName = names.first()
    }

    fun setPivotHidden(value: Boolean) {
        pivotHidden = value
    }

    override fun isPivotHidden(): Boolean = pivotHidden

    fun setStartPoint(point: Vector2) {
        startPoint = point
    }

    /** The sign of its facing along x. */
    val directionSign: Float
        get() = Direction.sign(direction)

    /** At its start point, in the arena. */
    fun place() {
        setWorldPositionXZ(startPoint)
        // The parent check stops a second call from adding the actor to the arena again.
        if (parent == null) arena.addActor(this)
    }

    /** In the arena at its start point (an entry point off the map), walking in towards the middle. */
    fun enter() {
        place()
        // The facing comes from the negated start x, so a start at x = 500 asks Direction for the
        // facing of x = -500.
        direction = Direction.fromX(-startPoint.values[0])
    }

    fun activateActor() = activate()

    open fun applyRandomAppearance() {}

    override fun onActivate() {
        context.crowd.add(this)
        applyRandomAppearance()
    }

    override fun dispose() {
        context.crowd.remove(this)
        super.dispose()
    }
}
