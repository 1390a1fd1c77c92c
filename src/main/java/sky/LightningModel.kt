/*
 * Keeps the bolts now shown, keyed by id, and dispatches LightningEvents on four channels.
 * startBolt adds a bolt, finishBolt removes it, and tick reports every shown bolt. A storm counter
 * ties each scheduled timer to the storm that made it, so after thunder is switched off or on, old
 * timers still fire but do nothing.
 */
package sky

import random.Randoms
import rs.core.event.EventDispatcher
import rs.core.thread.ThreadController
import sky.event.LightningEvent

/**
 * The lightning over a landscape. [landscape] tells that a thunderstorm is over the landscape,
 * so lightning may come; [boltStart] and [boltFinish] frame each bolt, [boltTick] is told while
 * bolts flash. Each event is a LightningEvent. A thunderstorm ([setThunder]) strikes bolts itself.
 */
class LightningModel {
    val landscape = EventDispatcher()
    val boltStart = EventDispatcher()
    val boltFinish = EventDispatcher()
    val boltTick = EventDispatcher()
    private val bolts = LinkedHashMap<String, Bolt>()
    private var thunder = false
    /**
     * Grows on every change of thunder. A timer whose captured value differs does nothing.
     */
    private var storm = 0
    /**
     * Numbers the generated bolts, so their ids bolt1, bolt2 and so on don't collide in the map.
     */
    private var count = 0

    /**
     * While [value] holds, a storm: announced at the next frame, then a bolt every 3 to 8 s in a
     * random column, each shown for 300 ms, on the timers of [threads].
     */
    fun setThunder(value: Boolean, threads: ThreadController) {
        // Setting the same value again changes nothing and starts no second chain.
        if (thunder == value) return
        thunder = value
        storm++
        if (!value) return
        threads.post { announce(Bolt("storm", -1, 0, 0f)) }
        scheduleBolt(threads, storm)
    }

    private fun scheduleBolt(threads: ThreadController, storm: Int) {
        threads.postDelayed({
            if (storm == this.storm) {
                val bolt = Bolt("bolt${++count}", -1, Randoms.randomInt(-1, 1), 0f)
                startBolt(bolt)
                // The finish is posted whatever thunder does later, so a bolt that is showing when
                // the storm ends still finishes.
                threads.postDelayed({ finishBolt(bolt) }, 300L)
                // Each bolt schedules the next, so one chain runs per storm.
                scheduleBolt(threads, storm)
            }
        }, Randoms.randomInt(3000, 8000).toLong())
    }

    fun announce(bolt: Bolt) = landscape.dispatch(LightningEvent("landscape", bolt))

    fun startBolt(bolt: Bolt) {
        bolts[bolt.id] = bolt
        boltStart.dispatch(LightningEvent("boltStart", bolt))
    }

    fun tick() {
        // Loops over a copy, so listeners may start or finish bolts during the tick.
        for (bolt in bolts.values.toList()) boltTick.dispatch(LightningEvent("boltTick", bolt))
    }

    fun finishBolt(bolt: Bolt) {
        // A bolt that was finished already, or never started, is ignored and dispatches nothing.
        if (bolts.remove(bolt.id) == null) return
        boltFinish.dispatch(LightningEvent("boltFinish", bolt))
    }
}
