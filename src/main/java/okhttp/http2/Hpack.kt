/*
 * Builds HPACK's static header table from one compact string and a map from each name to its first
 * position, which encoders use for lookups.
 */
package okhttp.http2

import okio.ByteString.Companion.encodeUtf8

/**
 * Each entry splits at its first '=', so "gzip, deflate" stays whole and an entry with no '=' gets
 * an empty value. Positions are zero-based, one below the RFC's index, so ":method" maps to 1, the
 * GET entry.
 */
object Hpack {
  @JvmField val PSEUDO_PREFIX = ":".encodeUtf8()

  // RFC 7541 Appendix A, in order: "name" or "name=value".
  @JvmField val STATIC_HEADER_TABLE = (":authority|:method=GET|:method=POST|:path=/|:path=/index.html|:scheme=http|" +
    ":scheme=https|:status=200|:status=204|:status=206|:status=304|:status=400|:status=404|:status=500|accept-charset|" +
    "accept-encoding=gzip, deflate|accept-language|accept-ranges|accept|access-control-allow-origin|age|allow|" +
    "authorization|cache-control|content-disposition|content-encoding|content-language|content-length|" +
    "content-location|content-range|content-type|cookie|date|etag|expect|expires|from|host|if-match|" +
    "if-modified-since|if-none-match|if-range|if-unmodified-since|last-modified|link|location|max-forwards|" +
    "proxy-authenticate|proxy-authorization|range|referer|refresh|retry-after|server|set-cookie|" +
    "strict-transport-security|transfer-encoding|user-agent|vary|via|www-authenticate")
    .split('|').map { Header(it.substringBefore('='), it.substringAfter('=', "")) }.toTypedArray()

  // Walked from the end, so each name keeps its first index.
  @JvmField val NAME_TO_FIRST_INDEX = STATIC_HEADER_TABLE.indices.reversed().associateBy { STATIC_HEADER_TABLE[it].name }
}
