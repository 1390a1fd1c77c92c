/*
 * Turns an appointment into a node the dog can go to, offered only while no activity is pending.
 */
package village.dog

import app.task.AnimTask
import app.task.Task
import creature.Node
import village.schedule.Schedule

object DogAppointment {
    /** Go where [appointment] says and play its clip. */
    class Target(private val dog: DogActor, private val appointment: Schedule.Appointment) : Node(appointment.x, appointment.spot) {
        override fun isAvailable(): Boolean = !dog.hasPendingActivity()

        override fun createAction(): Task = AnimTask(appointment.animation)
    }
}
