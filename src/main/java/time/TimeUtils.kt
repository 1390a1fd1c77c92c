/*
 * Converts and tests epoch-millisecond times: stored seconds to ms, ms to and from ISO-8601 text
 * with 0 and null standing for unset, the hour of the day, and the holiday window in UTC.
 */
package time

import java.time.Instant
import java.time.MonthDay
import java.time.ZoneOffset

/**
 * In getHours, 90,000,000 ms is 25 whole hours, and floorMod by 24 gives 1; parseTimestamp lets
 * Instant.parse throw on malformed text.
 */
object TimeUtils {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** A stored timestamp in epoch seconds, in epoch ms. */
    @JvmStatic
    fun toMillis(seconds: Long): Long = seconds * 1000

    /** ISO-8601 UTC text; null for 0, which means unset. */
    @JvmStatic
    fun timestampToString(ms: Long): String? = if (ms == 0L) null else Instant.ofEpochMilli(ms).toString()

    /** The inverse of timestampToString: 0 for null or empty text. */
    @JvmStatic
    fun parseTimestamp(text: String?): Long = if (text.isNullOrEmpty()) 0 else Instant.parse(text).toEpochMilli()

    /** The hour 0-23 of a local time in ms. */
    @JvmStatic
    fun getHours(ms: Long): Int = Math.floorMod(ms / 3_600_000L, 24L).toInt()

    /** [ms] (UTC) falls in the New-Year holidays, December 25 to January 10. */
    @JvmStatic
    fun isNewYear(ms: Long): Boolean {
        // Keeps only the month and day, so the year plays no part.
        val day = MonthDay.from(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC))
        // Uses or because the window crosses the new year: December 25 to 31 or January 1 to 10,
        // both ends included; February 1 is out.
        return day >= MonthDay.of(12, 25) || day <= MonthDay.of(1, 10)
    }
}
