/*
 * Has a single value, STAND, which PostureControl starts with.
 */
package app.creature

/** How a creature holds its body. */
enum class Posture {
    STAND
}
