/*
 * Marker interface with no members that is passed to DeferredHandler.
 */
package inject

interface Provider
