package util

/** Wall-clock milliseconds; tests may set [offsetMs] to move time on. */
object Clock {
    @JvmStatic
    var offsetMs = 0L

    @JvmStatic
    fun now(): Long = System.currentTimeMillis() + offsetMs
}
