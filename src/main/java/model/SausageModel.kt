/*
 * Its inner ActorSpec reads the model's actor name on every access and pairs it with a fixed
 * activity id for ActorCommand.
 */
package model

import command.ActorCommand

/** The sausage winter action: [actorName] is asked to take up "dog_eats_sausage". */
class SausageModel(val actorName: String = "dog") {
    inner class ActorSpec : ActorCommand.Spec {
        override val actorName: String
            get() = this@SausageModel.actorName
        override val activityId: String
            get() = "dog_eats_sausage"
    }
}
