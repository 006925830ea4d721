/*
 * A queued action with its timer id and handle; markDone clears the handle.
 */
package scheduling

import async.TimerId

class ScheduledTask(@JvmField val owner: Any?, @JvmField var handle: Any?) {
    @JvmField var action: Any? = null
    @JvmField var timerId: TimerId? = null

    fun markDone() {
        handle = null
    }
}
