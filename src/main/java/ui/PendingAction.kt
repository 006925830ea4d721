/*
 * Holds a replaceable, nullable Runnable; the tests expect it to run only once.
 */
package ui

class PendingAction(@JvmField var pending: Runnable?)
