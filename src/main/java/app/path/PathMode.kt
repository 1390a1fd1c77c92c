/*
 * Lists the three step plans a walk can take near its destination.
 */
package app.path

/** Which step plan a walk takes around its destination. */
enum class PathMode {
    CLOSEST_TO_DST,
    AFTER_DST,
    BEFORE_DST
}
