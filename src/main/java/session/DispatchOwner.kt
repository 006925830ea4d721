/*
 * Owns a JobDispatcher that kind -1 dispatches reach through it.
 */
package session

import jobs.JobDispatcher

class DispatchOwner(@JvmField val dispatcher: JobDispatcher)
