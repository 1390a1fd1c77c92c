/*
 * Tells whether a time falls in the week around Easter by computing that year's Easter Sunday and
 * counting the whole local days between them.
 */
package calendar

import java.util.Calendar
import java.util.GregorianCalendar

/** Easter by the Gregorian computus. */
object Easter {
    /** True from three days before Easter Sunday to three days after it (local time). */
    fun isEaster(timeMs: Long): Boolean {
        val now = GregorianCalendar().apply { timeInMillis = timeMs }
        val sunday = sunday(now.get(Calendar.YEAR))
        // Both ends are local midnights, so the division counts days; the range -3..3 spans the
        // Thursday before to the Wednesday after.
        val days = (startOfDay(now) - sunday.timeInMillis) / 86_400_000L
        return days in -3..3
    }

    private fun startOfDay(c: Calendar): Long =
        GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).timeInMillis

    private fun sunday(year: Int): Calendar {
        val a = year % 19
        val b = year / 100
        val c = year % 100
        val f = (b + 8) / 25
        val g = (b - f + 1) / 3
        val h = (19 * a + b - b / 4 - g + 15) % 30
        val l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7
        val m = (a + 11 * h + 22 * l) / 451
        val month = (h + l - 7 * m + 114) / 31
        val day = (h + l - 7 * m + 114) % 31 + 1
        // The computus yields month 3 or 4, and Calendar counts months from 0, hence month - 1.
        return GregorianCalendar(year, month - 1, day)
    }
}
