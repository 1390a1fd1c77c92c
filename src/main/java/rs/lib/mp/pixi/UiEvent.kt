package rs.lib.mp.pixi

/** A listener of the stage's UI events. */
fun interface UiEvent : rs.core.event.EventListener<Any?>
