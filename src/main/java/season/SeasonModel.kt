/*
 * id starts at summer, and time is read from Clock on each access.
 */
package season

import util.Clock

/** The season shown: its [id] and the time (ms) it is taken for, which follows the landscape's clock. */
class SeasonModel {
    var id = "summer"
        internal set
    val time: Long
        get() = Clock.now()
}
