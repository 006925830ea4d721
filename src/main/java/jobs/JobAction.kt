/*
 * Supplier that, for kind 6, runs garbage collection with the given LruParams and returns the
 * number of rows deleted; any other kind gives null.
 */
package jobs

import java.util.function.Supplier
import persistence.GarbageCollector
import persistence.LruParams

class JobAction(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val arg: Any?) : Supplier<Any?> {
    override fun get(): Any? = when (kind) {
        6 -> (target as GarbageCollector).collect(arg as LruParams)
        else -> null
    }
}
