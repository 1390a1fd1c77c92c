/*
 * Two fixed humans; their names feed bench tags and bench offsets.
 */
package people

/** The village's humans. */
enum class Human {
    GRANDPA,
    GRANDMA
}
