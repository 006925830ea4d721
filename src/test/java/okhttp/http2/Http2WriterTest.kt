/*
 * Tests Http2Writer against an in-memory sink. These cover HPACK header encoding, dynamic-table
 * eviction, splitting into CONTINUATION frames, frame-header argument checks and writing after
 * close.
 */
package okhttp.http2

import java.io.IOException
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class Http2WriterTest {
  private val sink = Buffer()
  private val writer = Http2Writer(sink)

  /**
   * Pairs consecutive strings into name/value Headers; an odd count leaves a one-element chunk, so
   * it[1] throws.
   */
  private fun headers(vararg pairs: String) = pairs.toList().chunked(2).map { Header(it[0], it[1]) }

  /**
   * Drains the sink after each write so the returned hex holds only this call's frames, while the
   * writer keeps its encoder table from earlier calls.
   */
  private fun block(streamId: Int, vararg pairs: String): String {
    writer.headers(streamId, headers(*pairs), true)
    return sink.readByteString().hex()
  }

  @Test fun rfc7541RequestsWithoutHuffman() {
    val base = arrayOf(":method", "GET", ":scheme", "http", ":path", "/", ":authority", "www.example.com")
    // All three blocks share one writer, so the second and third expectations depend on table
    // entries added by the earlier blocks.
    assertEquals("000014010500000001" + "828684410f7777772e6578616d706c652e636f6d", block(1, *base))
    assertEquals("00000e010500000003" + "828684be58086e6f2d6361636865", block(3, *base, "cache-control", "no-cache"))
    assertEquals("00001d010500000005" + "828785bf400a637573746f6d2d6b65790c637573746f6d2d76616c7565", block(5,
      ":method", "GET", ":scheme", "https", ":path", "/index.html", ":authority", "www.example.com", "custom-key", "custom-value"))
  }

  @Test fun dynamicTableGrowsEvictsPastLimitAndIndexesTheRest() {
    val large = (0..9).flatMap { listOf("k$it", "v".repeat(400)) }.toTypedArray()
    block(1, *large) // 10 entries of 434 bytes: the table grows past 8, and k0 is evicted past 4096 bytes
    val again = block(3, "k1", "v".repeat(400), "k9", "v".repeat(400), "k0", "v".repeat(400))
    // Skips the 18 hex digits of the 9-byte frame header and checks the first six bytes of the
    // second block.
    assertEquals("c6be40026b30", again.substring(18, 30))
  }

  @Test fun largeBlockSplitsIntoContinuations() {
    writer.maxFrameSize = 16
    writer.headers(7, headers("custom-key", "custom-value-that-is-long"), false)
    // With a 16-byte frame limit the block leaves in 16-byte pieces; each skip(16) discards one
    // piece's payload to reach the next frame header.
    assertEquals("000010010000000007", sink.readByteString(9).hex())
    sink.skip(16)
    assertEquals("000010090000000007", sink.readByteString(9).hex())
    sink.skip(16)
    assertEquals("000006090400000007", sink.readByteString(9).hex())
    // Only the last CONTINUATION frame's 6 payload bytes remain.
    assertEquals(6, sink.size)
  }

  @Test fun frameHeaderRefusesOversizeAndReservedBitWithoutWriting() {
    assertThrows(IllegalArgumentException::class.java) { writer.frameHeader(1, 0x4001, 0, 0) }
    // OR with Int.MIN_VALUE sets the stream id's reserved high bit.
    assertThrows(IllegalArgumentException::class.java) { writer.frameHeader(1 or Int.MIN_VALUE, 0, 0, 0) }
    assertEquals(0, sink.size)
  }

  @Test fun headersAfterCloseThrow() {
    writer.close()
    assertThrows(IOException::class.java) { writer.headers(1, headers(":method", "GET"), true) }
  }
}
