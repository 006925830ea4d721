/*
 * A string deque tied to a SharedPreferences key and to the separator used when it is saved.
 */
package util

import android.content.SharedPreferences
import java.util.ArrayDeque

class PersistedQueue(@JvmField val preferences: SharedPreferences, @JvmField val key: String, @JvmField val separator: String) {
    @JvmField val items = ArrayDeque<String>()
}
