/*
 * Holds the persistence flag and the cache settings object used to pick a provider.
 */
package firestore

class Settings(@JvmField val persistenceEnabled: Boolean, @JvmField val cacheSettings: Any?)
