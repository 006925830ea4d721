/*
 * Pairs an Intent with a TaskCompletionSource for its outcome.
 */
package components

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

class IntentTask(@JvmField val intent: Intent, @JvmField val completion: TaskCompletionSource<Any?>)
