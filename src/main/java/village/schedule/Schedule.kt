/*
 * Keeps two stores: one appointment per actor, taken once by appointmentFor, and a list of entries
 * in add order, looked up by actor name and removed by done.
 */
package village.schedule

import spots.Spot

/**
 * Appointments of village actors: where an actor is to go and what it does there (the dog's), and
 * where an actor is due next (the cats'; an entry is done once its target's step runs).
 */
class Schedule {
    /** At [x] on [spot], play [animation]. */
    class Appointment(val x: Float, val spot: Spot.Type, val animation: String)

    class Entry(val actorName: String, val levelId: Spot.Type, val x: Float)

    private val appointments = HashMap<String, Appointment>()
    private val entries = ArrayList<Entry>()

    fun add(actorName: String, appointment: Appointment) {
        /**
         * A second add for the same actor replaces the first.
         */
        appointments[actorName] = appointment
    }

    /** Takes the appointment of [actorName], if any. */
    fun appointmentFor(actorName: String): Appointment? = appointments.remove(actorName)

    fun add(entry: Entry) {
        entries.add(entry)
    }

    /**
     * Returns the earliest added entry for that name.
     */
    fun pendingFor(name: String): Entry? = entries.firstOrNull { it.actorName == name }

    fun done(entry: Entry) {
        // Entry has no equals, so this removes that exact object.
        entries.remove(entry)
    }
}
