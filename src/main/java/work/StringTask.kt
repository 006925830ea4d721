/*
 * Runnable that replies with up to options.limit documents sitting directly inside a collection
 * path of the named Firestore instance, sorted by key.
 */
package work

import com.google.firebase.firestore.FirebaseFirestore
import messages.PigeonApp
import messages.PigeonOptions
import replies.ReplyCallback

class StringTask(@JvmField val app: PigeonApp?, @JvmField val text: String?, @JvmField val callback: ReplyCallback,
  @JvmField val options: PigeonOptions?, @JvmField val kind: Int) : Runnable {
  override fun run() {
    try {
      val prefix = text!! + "/"
      // Documents directly in the collection: one more path segment, no nested ones.
      val documents = FirebaseFirestore.getInstance(app!!.appName).documents.filterKeys {
        it.startsWith(prefix) && it.indexOf('/', prefix.length) < 0
      }
      // With prefix text/, text/a and text/b are kept but text/b/c/d is not; a limit of 1 then
      // keeps only text/a's data.
      callback.success(documents.toSortedMap().values.take(options!!.limit))
    } catch (e: Exception) {
      callback.error(e)
    }
  }
}
