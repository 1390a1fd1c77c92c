package app.village.human

import app.scripting.Script

/** The script type of village humans. */
open class ScriptHuman(name: String = "") : Script(name)
