/*
 * Callback that receives a Provider, which may be null.
 */
package inject

interface DeferredHandler {
  fun handle(provider: Provider?)
}
