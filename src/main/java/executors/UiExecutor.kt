/*
 * Posts each command to the main looper, so it runs later on the main thread.
 */
package executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

enum class UiExecutor : Executor {
  INSTANCE;

  override fun execute(command: Runnable) {
    Handler(Looper.getMainLooper()).post(command)
  }
}
