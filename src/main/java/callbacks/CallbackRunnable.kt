/*
 * Runnable and Supplier that picks its action by kind: kind 4 drains a JobDispatcher, kind 15
 * backfills index entries and returns the count, and any other kind yields null.
 */
package callbacks

import java.util.function.Supplier
import jobs.JobDispatcher
import persistence.IndexBackfiller

class CallbackRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable, Supplier<Any?> {
    override fun run() {
        get()
    }

    override fun get(): Any? = when (kind) {
        4 -> (target as JobDispatcher).dispatch()
        15 -> (target as IndexBackfiller).writeIndexEntries()
        else -> null
    }
}
