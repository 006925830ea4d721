/*
 * Callback that receives one reply value.
 */
package plugin

fun interface Reply {
  fun reply(reply: Any?)
}
