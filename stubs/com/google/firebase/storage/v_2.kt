// Stand-in for a Firebase Storage internal task: k() runs the work, a() marks it finished.
package com.google.firebase.storage

class v_2(@JvmField val work: Runnable) {
    @JvmField var finished = false

    fun k() = work.run()

    fun a() {
        finished = true
    }
}
