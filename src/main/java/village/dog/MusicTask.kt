package village.dog

import app.task.AnimTask

/** Howls along with the music. */
class MusicTask : AnimTask("sit/howls_1")
