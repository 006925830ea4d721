/*
 * Holds the Settings that selected this component provider.
 */
package core

import firestore.Settings

class MemoryComponentProvider(@JvmField val settings: Settings)
