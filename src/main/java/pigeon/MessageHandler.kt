/*
 * Handles an incoming message and answers it through a Reply.
 */
package pigeon

import plugin.Reply

interface MessageHandler {
  fun onMessage(message: Any?, reply: Reply)
}
