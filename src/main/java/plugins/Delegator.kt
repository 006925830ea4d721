/*
 * Holds a delegate and leaves dispatch to subclasses.
 */
package plugins

abstract class Delegator(@JvmField val delegate: Any?) {
    abstract fun dispatch()
}
