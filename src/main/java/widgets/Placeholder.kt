/*
 * Empty class with no state or behaviour.
 */
package widgets

class Placeholder
