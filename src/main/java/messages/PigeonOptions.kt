/*
 * Carries the result limit that StringTask applies.
 */
package messages

class PigeonOptions(@JvmField val limit: Int)
