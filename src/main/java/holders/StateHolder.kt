/*
 * Holds a target, an instance and a queue, plus a mutable active flag and a scheduled handle.
 */
package holders

class StateHolder(@JvmField val target: Any?, @JvmField val instance: Any?, @JvmField val queue: Any?) {
    @JvmField var active = false
    @JvmField var scheduled: Any? = null
}
