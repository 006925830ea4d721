/*
 * success puts the result at the front of the shared list and replies with that list; error
 * replies with the class name, the message and null.
 */
package replies

import plugin.Reply

class ReplyCallback(@JvmField val list: ArrayList<Any?>, @JvmField val reply: Reply, @JvmField val kind: Int) {
  fun success(result: Any?) {
    list.add(0, result)
    reply.reply(list)
  }

  fun error(e: Throwable) = reply.reply(arrayListOf(e.javaClass.simpleName, e.message, null))
}
