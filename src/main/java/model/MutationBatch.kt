/*
 * Groups writes, mapping path to contents, under one batch id; a contents value may be null.
 */
package model

class MutationBatch(@JvmField val batchId: Int, @JvmField val writes: Map<String, String?>) {
    fun keys() = writes.keys
}
