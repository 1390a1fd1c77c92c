/*
 * A moment starts live; localTime adds the default zone's offset at that instant to Clock.now(),
 * e.g. 7,200,000 ms in a zone two hours ahead.
 */
package yo.lib.mp.model.moment

import java.util.TimeZone
import util.Clock

/** A moment in time shown by the app; live while it follows the current time. */
class Moment {
    private var live = true

    fun isLive(): Boolean = live

    /** The current time in ms, shifted by the local time zone. */
    val localTime: Long
        get() {
            val now = Clock.now()
            return now + TimeZone.getDefault().getOffset(now)
        }

    fun setLive(value: Boolean) {
        live = value
    }
}
