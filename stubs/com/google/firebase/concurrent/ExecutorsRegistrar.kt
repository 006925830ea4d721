// Stand-in for Firebase's shared executors: each supplier gives the same executor on every call.
package com.google.firebase.concurrent

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.function.Supplier

object ExecutorsRegistrar {
  @JvmField val BG_EXECUTOR = Executors.newCachedThreadPool().let { Supplier<Executor> { it } }
  @JvmField val BLOCKING_EXECUTOR = Executors.newCachedThreadPool().let { Supplier<Executor> { it } }
  @JvmField val LITE_EXECUTOR = Executors.newSingleThreadExecutor().let { Supplier<Executor> { it } }
}
