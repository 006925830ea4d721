/*
 * Shared java.util.logging logger named after the Http2Writer class.
 */
package okhttp.http2

import java.util.logging.Logger

object Http2Log {
  @JvmField val logger: Logger = Logger.getLogger(Http2Writer::class.java.name)
}
