/*
 * Holds a concurrent job queue. dispatch runs the jobs in arrival order until a poll finds the
 * queue empty, so jobs added during the drain also run.
 */
package jobs

import android.os.Handler
import java.util.concurrent.ConcurrentLinkedQueue

class JobDispatcher(@JvmField val executor: Any?, @JvmField val handler: Handler) {
    @JvmField val jobs = ConcurrentLinkedQueue<Runnable>()

    fun dispatch() {
        while (true) (jobs.poll() ?: return).run()
    }
}
