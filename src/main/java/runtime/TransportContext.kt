/*
 * Immutable backend name, optional extras and Priority. The Builder defaults priority to DEFAULT
 * and extras to null, and build throws if no backend name was set.
 */
package runtime

import util.Priority

class TransportContext(@JvmField val backendName: String, @JvmField val extras: ByteArray?, @JvmField val priority: Priority) {
  class Builder {
    private var backendName: String? = null
    var priority = Priority.DEFAULT
    var extras: ByteArray? = null

    fun setBackendName(backendName: String) = apply { this.backendName = backendName }

    fun build() = TransportContext(backendName!!, extras, priority)
  }

  companion object {
    @JvmStatic fun builder() = Builder()
  }
}
