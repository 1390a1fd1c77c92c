package village.dog

import app.task.AnimTask
import people.Human

/** Lies beside [human] on the bench for one idle clip. */
class HumanBenchTask(val human: Human) : AnimTask("lie/on_paws/idle_2")
