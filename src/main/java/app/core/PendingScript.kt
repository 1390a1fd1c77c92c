package app.core

import app.scripting.Script

/** A script waiting to run on an actor, with the callback told when it ends. */
class PendingScript(val script: Script, val callback: ((Script) -> Unit)?)
