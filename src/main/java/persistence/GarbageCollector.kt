/*
 * Deletes the given percentage of remote documents with the lowest sequence numbers, skips any
 * still in mutations, and returns the delete count.
 */
package persistence

import android.database.DatabaseUtils

class GarbageCollector(@JvmField val persistence: SqlitePersistence) {
    fun collect(params: LruParams): Int {
        val count = DatabaseUtils.longForQuery(persistence.db, "SELECT COUNT(*) FROM remote_documents", null)
        // Mutation-held rows are dropped after the LIMIT is applied, so fewer rows may go. With 4
        // rows at 50%, 2 are picked, and if one has a mutation only 1 is deleted.
        return persistence.execute(
            "DELETE FROM remote_documents WHERE path IN (SELECT path FROM remote_documents ORDER BY sequence_number LIMIT ?) AND path NOT IN (SELECT path FROM mutations)",
            count * params.percentileToCollect / 100
        )
    }
}
