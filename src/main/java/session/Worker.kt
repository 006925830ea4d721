/*
 * Functional interface with a single resume action.
 */
package session

fun interface Worker {
    fun resume()
}
