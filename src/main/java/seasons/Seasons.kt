/*
 * The four season ids as strings, with ids listing them from spring to winter.
 */
package seasons

object Seasons {
    const val SPRING = "spring"
    const val SUMMER = "summer"
    const val AUTUMN = "autumn"
    const val WINTER = "winter"

    val ids: Collection<String> = listOf(SPRING, SUMMER, AUTUMN, WINTER)
}
