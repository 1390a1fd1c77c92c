/*
 * LandscapeContext starts at WORLD and dispatches a culture delta on each switch.
 */
package context

/** The culture whose customs the landscape follows (which folk figures appear). */
enum class Culture {
    WORLD,
    RUSSIA
}
