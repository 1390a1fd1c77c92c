package sky

import rs.core.event.EventDispatcher
import sky.event.LightningEvent

/**
 * The lightning over a landscape. [landscape] tells that a thunderstorm is over the landscape,
 * so lightning may come; [boltStart] and [boltFinish] frame each bolt, [boltTick] is told while
 * bolts flash. Each event is a LightningEvent.
 */
class LightningModel {
    val landscape = EventDispatcher()
    val boltStart = EventDispatcher()
    val boltFinish = EventDispatcher()
    val boltTick = EventDispatcher()
    private val bolts = LinkedHashMap<String, Bolt>()

    fun announce(bolt: Bolt) = landscape.dispatch(LightningEvent("landscape", bolt))

    fun startBolt(bolt: Bolt) {
        bolts[bolt.id] = bolt
        boltStart.dispatch(LightningEvent("boltStart", bolt))
    }

    fun tick() {
        for (bolt in bolts.values.toList()) boltTick.dispatch(LightningEvent("boltTick", bolt))
    }

    fun finishBolt(bolt: Bolt) {
        if (bolts.remove(bolt.id) == null) return
        boltFinish.dispatch(LightningEvent("boltFinish", bolt))
    }
}
