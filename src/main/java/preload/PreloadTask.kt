package preload

import rs.core.task.TaskGroup

/** Loads what a view needs before it first shows; views add their loads in BaseGlView.preload. */
class PreloadTask : TaskGroup()
