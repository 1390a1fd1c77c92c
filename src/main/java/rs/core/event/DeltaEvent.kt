package rs.core.event

/** An event carrying what changed. */
open class DeltaEvent(type: String, val value: Any?) : Event(type)
