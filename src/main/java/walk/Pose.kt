/*
 * Each pose names the animation to play while the cat holds it.
 */
package walk

/** How the cat holds itself when it stops. */
enum class Pose(val animation: String) {
    STAND("idle/default"),
    SIT("idle/default")
}
