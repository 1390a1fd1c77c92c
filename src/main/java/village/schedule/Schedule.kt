package village.schedule

import spots.Spot

/** Appointments of village actors: where an actor is to go and what it does there. */
class Schedule {
    /** At [x] on [spot], play [animation]. */
    class Appointment(val x: Float, val spot: Spot.Type, val animation: String)

    private val appointments = HashMap<String, Appointment>()

    fun add(actorName: String, appointment: Appointment) {
        appointments[actorName] = appointment
    }

    /** Takes the appointment of [actorName], if any. */
    fun appointmentFor(actorName: String): Appointment? = appointments.remove(actorName)
}
