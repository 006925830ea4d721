/*
 * Holds settings and a state; close marks the state closed and not closing.
 */
package remote

import status.ConnectionState

class Connection(@JvmField val settings: Any?) {
    @JvmField var state = ConnectionState(false, false)

    fun close() {
        state = ConnectionState(true, false)
    }
}
