/*
 * Single-method functional interface that takes one untyped input.
 */
package operations

fun interface OperationRunner {
    fun perform(input: Any?)
}
