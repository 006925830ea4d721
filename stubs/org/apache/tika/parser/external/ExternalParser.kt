// Stand-in for Tika's ExternalParser: a() reads a stream to its end and closes it.
package org.apache.tika.parser.external

import java.io.InputStream
import java.io.OutputStream

object ExternalParser {
    @JvmStatic fun a(stream: InputStream) = stream.use { it.copyTo(OutputStream.nullOutputStream()) }
}
