/*
 * Lists the poses an animal can take; poseName returns the prefix.
 */
package animal

/** How an animal holds itself; [prefix] starts the names of its clips. */
enum class AnimalPose(val prefix: String) {
    STAND("idle"),
    SIT("sit"),
    LIE("lie")
}
