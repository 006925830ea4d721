/*
 * Runnable that switches index auto-creation for the named Firestore instance and replies with
 * null.
 */
package jobs

import com.google.firebase.firestore.FirebaseFirestore
import enums.IndexRequest
import messages.PigeonApp
import replies.ReplyCallback

class IndexedTask(@JvmField val app: PigeonApp?, @JvmField val option: Any?, @JvmField val kind: Int,
  @JvmField val callback: ReplyCallback) : Runnable {
  override fun run() {
    try {
      // Only ENABLE_INDEX_AUTO_CREATION turns it on; any other option, null included, turns it
      // off.
      FirebaseFirestore.getInstance(app!!.appName).indexAutoCreation = option == IndexRequest.ENABLE_INDEX_AUTO_CREATION
      callback.success(null)
    } catch (e: Exception) {
      callback.error(e)
    }
  }
}
