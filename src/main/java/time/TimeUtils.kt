package time

import java.time.Instant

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
}
