/*
 * Runnable that looks up each requested path among the named Firestore instance's documents and
 * replies with the results in path order.
 */
package actions

import com.google.firebase.firestore.FirebaseFirestore
import messages.PigeonApp
import replies.ReplyCallback

class ListTask(@JvmField val app: PigeonApp?, @JvmField val paths: List<*>?, @JvmField val callback: ReplyCallback,
  @JvmField val kind: Int) : Runnable {
  override fun run() {
    try {
      val documents = FirebaseFirestore.getInstance(app!!.appName).documents
      // A path with no entry maps to null, so the reply keeps one slot per path. A null app or
      // paths list throws and goes to callback.error.
      callback.success(paths!!.map { documents[it] })
    } catch (e: Exception) {
      callback.error(e)
    }
  }
}
