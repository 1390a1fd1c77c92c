/*
 * Holds only a signal that listeners subscribe to for culture changes.
 */
package app.culture

import rs.core.event.Signal

/** The landscape's culture (holidays, local customs); [changed] tells listeners when it changes. */
class CultureController {
    val changed = Signal<CultureController>()
}
