/*
 * Wraps the Kind enum, whose ids 0 and 1 identify the two depth modes.
 */
package app.spine

/** How an actor's depth follows the ground while walking. */
class TerrainMode {
    enum class Kind(val id: Int) {
        /** Depth goes straight from start to destination. */
        GROUND(0),
        /** Depth follows the terrain's height at x. */
        SURFACE(1)
    }
}
