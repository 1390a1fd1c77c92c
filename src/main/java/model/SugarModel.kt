/*
 * Its inner ActorSpec reads the model's actor name on every access and pairs it with a fixed
 * activity id for ActorCommand.
 */
package model

import command.ActorCommand

/** The sugar winter action: [actorName] is asked to take up "grandpa_sugar". */
class SugarModel(val actorName: String = "grandpa") {
    inner class ActorSpec : ActorCommand.Spec {
        override val actorName: String
            get() = this@SugarModel.actorName
        override val activityId: String
            get() = "grandpa_sugar"
    }
}
