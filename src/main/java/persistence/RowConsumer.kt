/*
 * Cursor consumer that, for kind 1, sets found[0] when a row's first column equals BUILD_OVERLAYS;
 * other kinds ignore rows.
 */
package persistence

import android.database.Cursor
import remote.Consumer

class RowConsumer(@JvmField val found: Array<Boolean>, @JvmField val kind: Int) : Consumer {
    override fun accept(value: Any?) {
        when (kind) {
            1 -> if ((value as Cursor).getString(0) == "BUILD_OVERLAYS") found[0] = true
        }
    }
}
