/*
 * An event of type "message" that carries an id and a payload.
 */
package rs.core.event

class EventMessage(val id: String, val payload: Any?) : Event("message")
