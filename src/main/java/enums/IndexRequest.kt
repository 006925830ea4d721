/*
 * Turns automatic index creation on or off; IndexedTask compares its option against the first
 * constant.
 */
package enums

enum class IndexRequest { ENABLE_INDEX_AUTO_CREATION, DISABLE_INDEX_AUTO_CREATION }
