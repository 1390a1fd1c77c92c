/*
 * Its inner ActorSpec reads the model's actor name on every access and pairs it with a fixed
 * activity id for ActorCommand.
 */
package model

import command.ActorCommand

/** The stick winter action: [actorName] is asked to take up "play_dog_stick". */
class StickModel(val actorName: String = "dog") {
    inner class ActorSpec : ActorCommand.Spec {
        override val actorName: String
            get() = this@StickModel.actorName
        override val activityId: String
            get() = "play_dog_stick"
    }
}
