/*
 * Kind 1 is the health check: it clears the pending check and promotes the stream to Healthy only
 * if it is Open.
 */
package remote

class StreamTask(@JvmField val stream: Stream, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                stream.healthCheck = null
                if (stream.state == StreamState.Open) stream.state = StreamState.Healthy
            }
        }
    }
}
