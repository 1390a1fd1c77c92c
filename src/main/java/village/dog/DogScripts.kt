package village.dog

import app.creature.AnimalScript

/** The dog a dog script drives. */
val AnimalScript.dog: DogActor
    get() = actor() as DogActor
