/*
 * Checks what CallbackAdapter does for each kind number: reading transport contexts from SQLite,
 * choosing component providers, raising storage listeners, creating executors and factories,
 * transforming task results and errors, and answering plugin messages.
 */
package app.callbacks

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportFactory
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.StorageSnapshot
import core.MemoryComponentProvider
import core.SQLiteComponentProvider
import firestore.FirestoreErrorCode
import firestore.FirestoreException
import firestore.PersistentCacheSettings
import firestore.Settings
import io.grpc.Status
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import listeners.PauseListenerAdapter
import listeners.ProgressListenerAdapter
import messages.PigeonApp
import messages.PigeonOptions
import model.Document
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import persistence.SqlitePersistence
import results.WrappedResult
import runtime.TransportContext
import util.Priority

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
  @Test fun applyReadsTransportContextsThatHaveEvents() {
    val db = SqlitePersistence(SQLiteDatabase.create(null)).db
    // Columns are _id, backend name, priority and extras. Context a has two events, b has one and
    // c has none.
    db.execSQL("INSERT INTO transport_contexts VALUES (1, 'a', 2, 'aGk='), (2, 'b', 0, NULL), (3, 'c', 1, NULL)")
    db.execSQL("INSERT INTO events (context_id) VALUES (1), (1), (2)")
    // Only contexts with events come back, each once. The result is sorted so the row order does
    // not matter.
    val contexts = (CallbackAdapter(7).apply(db) as List<*>).map { it as TransportContext }.sortedBy { it.backendName }
    assertEquals(listOf("a", "b"), contexts.map { it.backendName })
    // The extras text is stored encoded and must come back as the bytes of hi; NULL extras stay
    // null.
    assertEquals("hi", String(contexts[0].extras!!))
    assertNull(contexts[1].extras)
    // Priorities 2 and 0 must map to HIGHEST and DEFAULT, which matches PriorityMapping's
    // ordinals.
    assertEquals(listOf(Priority.HIGHEST, Priority.DEFAULT), contexts.map { it.priority })
    db.execSQL("UPDATE transport_contexts SET priority = 7 WHERE _id = 2")
    // An out-of-range priority of 7 must make the whole read fail with IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { CallbackAdapter(7).apply(db) }
  }

  @Test fun applyPicksComponentProviderFromSettings() {
    // Persistence on with no cache settings, or PersistentCacheSettings even with persistence off,
    // must give the SQLite provider; any other cache settings object gives the memory provider.
    assertTrue(CallbackAdapter(0).apply(Settings(true, null)) is SQLiteComponentProvider)
    assertTrue(CallbackAdapter(0).apply(Settings(false, PersistentCacheSettings())) is SQLiteComponentProvider)
    assertTrue(CallbackAdapter(0).apply(Settings(true, Any())) is MemoryComponentProvider)
  }

  @Test fun raiseHandsSnapshotToTheKindsListener() {
    val seen = ArrayList<Any>()
    val snapshot = StorageSnapshot()
    // Kinds 23 and 1 must each hand the same snapshot to their own adapter's function, in call
    // order.
    CallbackAdapter(23).raise(ProgressListenerAdapter { seen.add("progress" to it) }, snapshot)
    CallbackAdapter(1).raise(PauseListenerAdapter { seen.add("pause" to it) }, snapshot)
    assertEquals(listOf("progress" to snapshot, "pause" to snapshot), seen)
  }

  @Test fun createGivesExecutorsFactoriesAndFirestore() {
    // Kind 9 must return the shared background executor itself, while kinds 10 and 11 give
    // distinct objects.
    assertSame(ExecutorsRegistrar.BG_EXECUTOR.get(), CallbackAdapter(9).create(null))
    assertNotSame(CallbackAdapter(10).create(null), CallbackAdapter(11).create(null))
    val ran = ArrayList<String>()
    (CallbackAdapter(12).create(null) as Executor).execute { ran.add(Thread.currentThread().name) }
    // Kind 12's executor must run the command only once the main looper is idled, and on the main
    // thread.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf(Looper.getMainLooper().thread.name), ran)
    // Kinds 13 to 15 must give transport factories for these three destinations, in this order.
    assertEquals(listOf("backend", "legacy", "transport"), (13..15).map { (CallbackAdapter(it).create(null) as TransportFactory).destination })
    assertTrue(CallbackAdapter(0).create(null) is FirebaseFirestore)
  }

  @Test fun thenUnwrapsKeepsCompletionAndReadsDocuments() {
    val failure = IllegalStateException("x")
    // Kind 19 unwraps WrappedResult into the task result and passes a failure through as the same
    // exception instance.
    assertEquals(5, (CallbackAdapter(19).then(Tasks.forResult(WrappedResult(5))) as Task<*>).result)
    assertSame(failure, (CallbackAdapter(19).then(Tasks.forException(failure)) as Task<*>).exception)
    // Kind 22 must drop the result.
    assertNull((CallbackAdapter(22).then(Tasks.forResult(1)) as Task<*>).result)
    val found = Document("a/b", "{}", Document.State.FOUND)
    // Kind 20 returns a found document unchanged and null for a missing one, and an unknown state
    // throws UNAVAILABLE.
    assertSame(found, CallbackAdapter(20).then(Tasks.forResult(found)))
    assertNull(CallbackAdapter(20).then(Tasks.forResult(Document("a/b", null, Document.State.MISSING))))
    val unknown = assertThrows(FirestoreException::class.java) {
      CallbackAdapter(20).then(Tasks.forResult(Document("a/b", null, Document.State.UNKNOWN)))
    }
    assertEquals(FirestoreErrorCode.UNAVAILABLE, unknown.code)
  }

  @Test fun thenMapsFailuresToFirestoreErrors() {
    // Kind 0 turns a null result into null and every failure into a FirestoreException.
    assertNull(CallbackAdapter(0).then(Tasks.forResult(null)))
    val cause = IllegalStateException("boom")
    val errors = listOf(Status.NOT_FOUND.asException(), Status.ABORTED.asRuntimeException(),
      FirestoreException("lost", FirestoreErrorCode.DATA_LOSS), cause).map {
      assertThrows(FirestoreException::class.java) { CallbackAdapter(0).then(Tasks.forException(it)) }
    }
    // gRPC checked and runtime status exceptions keep their code and a FirestoreException keeps
    // its own; anything else becomes UNKNOWN with the original as cause.
    assertEquals(listOf("NOT_FOUND", "ABORTED", "DATA_LOSS", "UNKNOWN"), errors.map { it.code.name })
    assertSame(cause, errors[3].cause)
  }

  @Test fun onMessageRunsTasksAndRepliesThroughTheCallback() {
    val db = FirebaseFirestore.getInstance("app")
    // Two documents sit directly in text and one is nested deeper; the kind-28 reply must leave
    // out the nested one.
    db.documents.putAll(mapOf("text/a" to mapOf("n" to 1), "text/b" to mapOf("n" to 2), "text/b/c/d" to mapOf("n" to 3)))
    val replies = LinkedBlockingQueue<Any?>()
    // Waits up to five seconds because tasks may reply from another thread. On a timeout poll
    // yields null and the cast fails the test.
    fun send(kind: Int, vararg args: Any?): List<*> {
      CallbackAdapter(kind).onMessage(arrayListOf(*args), { replies.add(it) })
      return replies.poll(5, TimeUnit.SECONDS) as List<*>
    }
    // Kind 27 gives one entry per path, null for the missing text/x, and ReplyCallback places that
    // list first.
    assertEquals(listOf(listOf(mapOf("n" to 1), null)), send(27, PigeonApp("app"), listOf("text/a", "text/x")))
    assertEquals(listOf(listOf(mapOf("n" to 1))), send(28, PigeonApp("app"), "text", PigeonOptions(1)))
    // Kind 0 must turn index auto-creation on and reply with a single null.
    assertEquals(listOf(null), send(0, PigeonApp("app"), 0))
    assertTrue(db.indexAutoCreation)
    // A null app must surface as an error reply whose first element is the exception's simple
    // class name.
    assertEquals("NullPointerException", send(0, null, 1)[0])
  }
}
