package sky.event

import rs.core.event.Event
import sky.Bolt

/** A lightning model event about [bolt]. */
class LightningEvent(type: String, val bolt: Bolt) : Event(type)
