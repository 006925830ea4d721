/*
 * Callback invoked with one result value, which may be null.
 */
package readers

fun interface AsyncReader {
    fun complete(result: Any?)
}
