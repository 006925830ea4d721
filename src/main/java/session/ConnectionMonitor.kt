/*
 * Holds an optional Connection and a pending value.
 */
package session

import remote.Connection

class ConnectionMonitor(@JvmField val connection: Connection?) {
    @JvmField var pending: Any? = null
}
