/*
 * Holds one DialogState that callers may replace; the companion object is empty.
 */
package dialog

import dialogcore.DialogState

class DialogStateHolder(var dialogState: DialogState) {
    companion object
}
