/*
 * Runs submitted tasks one at a time and in order on a delegate executor. Each task is wrapped so
 * that finishing, even by throwing, hands the next queued task to the delegate.
 */
package executors

import java.util.ArrayDeque
import java.util.concurrent.Executor

class SerialExecutor(@JvmField val delegate: Executor) {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    fun submit(task: Runnable) {
        tasks.add(Runnable {
            try {
                task.run()
            } finally {
                next()
            }
        })
        // The chain starts only when nothing is active; otherwise the running task's finally block
        // picks this task up.
        if (active == null) next()
    }

    @Synchronized
    private fun next() {
        active = tasks.poll()
        active?.let { delegate.execute(it) }
    }
}
