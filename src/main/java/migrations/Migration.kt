/*
 * Wraps the persistence object on which kind-13 dispatches run the overlay migration.
 */
package migrations

class Migration(@JvmField val persistence: Any?)
