/*
 * Runnable that drains a JobDispatcher for kind 29; other kinds do nothing.
 */
package tasks

import jobs.JobDispatcher

class TaskRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            29 -> (target as JobDispatcher).dispatch()
        }
    }
}
