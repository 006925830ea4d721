/*
 * Base stream that holds its state, retry backoff and pending health check on a TaskQueue; health
 * checks use a ten-second timeout.
 */
package remote

import async.TaskQueue
import java.util.concurrent.TimeUnit
import scheduling.ScheduledTask

open class Stream(@JvmField val queue: TaskQueue) {
    @JvmField var state = StreamState.Initial
    @JvmField val backoff = Backoff()
    @JvmField var healthCheck: ScheduledTask? = null

    companion object {
        @JvmField val healthCheckTimeoutMs = TimeUnit.SECONDS.toMillis(10)
    }
}
