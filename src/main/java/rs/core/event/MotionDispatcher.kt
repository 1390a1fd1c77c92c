package rs.core.event

/** The dispatcher of pointer (motion) events. */
class MotionDispatcher : EventDispatcher()
