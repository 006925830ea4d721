/*
 * Holds a numeric online state and a timer. logMessage logs at level 2, which Logger writes as a
 * warning.
 */
package remote

import logging.Logger

class OnlineStateTracker {
    @JvmField var state: Int = 0
    @JvmField var timer: Any? = null

    fun setState(state: Int) {
        this.state = state
    }

    fun logMessage(message: String) = Logger.log(2, "OnlineStateTracker", "%s", message)
}
