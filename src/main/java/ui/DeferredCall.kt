/*
 * Wraps a Runnable; the static handle method runs it at once on the caller's thread.
 */
package ui

class DeferredCall(@JvmField val call: Runnable) {
    companion object {
        @JvmStatic fun handle(call: DeferredCall) = call.call.run()
    }
}
