/*
 * Holds the Settings that selected this SQLite-backed component provider.
 */
package core

import firestore.Settings

class SQLiteComponentProvider(@JvmField val settings: Settings)
