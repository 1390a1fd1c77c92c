package rs.lib.mp.pixi

/** A listener of the stage's GL-thread tick events. */
fun interface GlEvent : rs.core.event.EventListener<Any?>
