/*
 * A DialogState that also carries a landscape id and passes enabled to its base.
 */
package dialog

import dialogcore.DialogState

class LandscapeDialogState(enabled: Boolean, val landscapeId: String) :
    DialogState(enabled)
