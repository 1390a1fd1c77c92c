// Stand-in for the native Spine runtime wrapper: a skin of a skeleton file, the attachment it
// puts in each slot.
package rs.lib.mp.spine

class SpineSkin(val name: String, val attachments: Map<String, String>)
