/*
 * Functional interface that maps one untyped input to an output.
 */
package util

fun interface TaskFunction {
    fun apply(input: Any?): Any?
}
