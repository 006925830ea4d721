/*
 * Two flags that tell whether a connection is closed or closing.
 */
package status

class ConnectionState(@JvmField val closed: Boolean, @JvmField val closing: Boolean)
