// Stand-in for a Flutter platform-view internal: records the value f() was given.
package io.flutter.plugin.platform

class q_2 {
    @JvmField var value: Boolean? = null

    fun f(value: Boolean) {
        this.value = value
    }
}
