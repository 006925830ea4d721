/*
 * Holds the percentage of documents a collection pass removes, plus a five-minute delay.
 */
package persistence

import java.util.concurrent.TimeUnit

class LruParams(@JvmField val percentileToCollect: Int) {
    companion object {
        @JvmField val collectionDelayMs = TimeUnit.MINUTES.toMillis(5)
    }
}
