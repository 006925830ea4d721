/*
 * Wraps a SQLite database and runs schema.sql when created. It offers transactions and
 * parameterised queries and updates, and it builds per-user mutation queues and overlay caches
 * plus a document cache that reads remote_documents.
 */
package persistence

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import auth.User
import java.util.TreeMap
import java.util.function.Supplier
import model.Document
import model.MutationBatch
import pipeline.QueueStore
import remote.Consumer

class SqlitePersistence(@JvmField val db: SQLiteDatabase) {
    @JvmField val documentCache = DocumentCache()

    init {
        // Statements are split on semicolons and blank pieces are dropped; a missing resource
        // throws at the non-null assertion.
        javaClass.getResource("/schema.sql")!!.readText().split(';').filter { it.isNotBlank() }.forEach { db.execSQL(it) }
    }

    /**
     * The transaction is marked successful only if the operation returns; on an exception it stays
     * unmarked, so endTransaction rolls it back.
     */
    fun <T> runTransaction(action: String, operation: Supplier<T>): T {
        db.beginTransaction()
        try {
            return operation.get().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    fun query(sql: String, vararg args: String) = Query(sql, args)

    /**
     * Binds args to placeholders from index 1 in order and returns the number of rows changed. use
     * closes the statement even on failure.
     */
    fun execute(sql: String, vararg args: Any?): Int = db.compileStatement(sql).use { statement ->
        args.forEachIndexed { i, arg -> DatabaseUtils.bindObjectToProgram(statement, i + 1, arg) }
        statement.executeUpdateDelete()
    }

    fun mutationQueue(user: User, indexManager: IndexManager) = QueueStore(user, indexManager, this).apply {
        // The TreeMap keeps batch ids sorted, so batches are added in ascending batch_id order.
        val writes = TreeMap<Int, HashMap<String, String?>>()
        query("SELECT batch_id, path, contents FROM mutations WHERE uid = ?", user.uid).openCursor().use {
            // Rows that share a batch id merge into one map of path to contents; NULL contents
            // stay as null values.
            while (it.moveToNext()) writes.getOrPut(it.getInt(0)) { HashMap() }[it.getString(1)] = it.getString(2)
        }
        writes.forEach { (batchId, batch) -> batches.add(MutationBatch(batchId, batch)) }
    }

    fun indexManager(user: User) = IndexManager(user)

    fun overlayCache(user: User) = OverlayCache(user)

    inner class Query(private val sql: String, private val args: Array<out String>) {
        fun openCursor(): Cursor = db.rawQuery(sql, args)

        fun forEachRow(consumer: Consumer) = openCursor().use { while (it.moveToNext()) consumer.accept(it) }
    }

    inner class DocumentCache {
        /**
         * Keys are cast to String, so any other type throws, and duplicate keys collapse into one
         * entry.
         */
        fun getAll(keys: Collection<*>) = keys.map { it as String }.associateWith { key ->
            query("SELECT contents FROM remote_documents WHERE path = ?", key).openCursor().use {
                // No row gives UNKNOWN, a row with NULL contents gives MISSING, and anything else
                // gives FOUND with its text.
                val state = when {
                    !it.moveToFirst() -> Document.State.UNKNOWN
                    it.isNull(0) -> Document.State.MISSING
                    else -> Document.State.FOUND
                }
                Document(key, if (state == Document.State.FOUND) it.getString(0) else null, state)
            }
        }
    }

    class IndexManager(@JvmField val user: User)

    inner class OverlayCache(@JvmField val user: User) {
        /**
         * INSERT OR REPLACE replaces any existing row that clashes on a unique constraint.
         */
        fun saveOverlay(largestBatchId: Int, path: String, contents: String?) = execute(
            "INSERT OR REPLACE INTO document_overlays (uid, path, largest_batch_id, contents) VALUES (?, ?, ?, ?)",
            user.uid, path, largestBatchId, contents
        )
    }
}
