/*
 * Wraps an Engine, which in turn holds one untyped instance.
 */
package holders

class EngineHolder(@JvmField val engine: Engine) {
    class Engine(@JvmField val instance: Any?)
}
