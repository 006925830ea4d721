/*
 * Gives android.os.Handler a second name, MessageHandler, declared in package app.dispatch.
 */
package app.dispatch

typealias MessageHandler = android.os.Handler
