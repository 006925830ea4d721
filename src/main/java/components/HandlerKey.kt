/*
 * Wraps a Handler that carries an instance and an enabled flag.
 */
package components

class HandlerKey(@JvmField val handler: Handler) {
    class Handler(@JvmField val instance: Any?, private val enabled: Boolean) {
        fun isEnabled() = enabled
    }
}
