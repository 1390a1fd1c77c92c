/*
 * Two house-door clip names, kept in one array.
 */
package app.village.anims

/** Clips of the house door. */
object AnimNames {
    val names: Array<String> = arrayOf("home_in/default", "home_out/carry")
}
