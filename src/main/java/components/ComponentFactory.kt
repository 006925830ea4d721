/*
 * Builds one untyped component from a container that may be null.
 */
package components

interface ComponentFactory {
  fun create(container: ComponentContainer?): Any?
}
