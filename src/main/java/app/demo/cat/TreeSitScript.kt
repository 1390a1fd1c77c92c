package app.demo.cat

import app.task.AnimTask

/** Sits under the tree by the fishing grandpa. */
class TreeSitScript : AnimTask("idle/default")
