// Stand-in for Firebase's telemetry transport registrar: each function makes a factory named after it.
package com.google.firebase.datatransport

import components.ComponentContainer

class TransportFactory(@JvmField val destination: String)

object TransportRegistrar {
  @JvmStatic fun createBackendTransportFactory(container: ComponentContainer?) = TransportFactory("backend")

  @JvmStatic fun createLegacyTransportFactory(container: ComponentContainer?) = TransportFactory("legacy")

  @JvmStatic fun createTransportFactory(container: ComponentContainer?) = TransportFactory("transport")
}
