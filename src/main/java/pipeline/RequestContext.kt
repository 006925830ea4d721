/*
 * Carries the settings that a QueueStore's TaskFunction receives.
 */
package pipeline

class RequestContext(@JvmField val settings: Any?)
