// Stand-in for Fabric API's event holder: listeners are kept in order, and the invoker made from
// them asks every one.
package net.fabricmc.fabric.api.event

class Event<T>(private val invokerFactory: (List<T>) -> T) {
    private val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners += listener
    }

    fun invoker(): T = invokerFactory(listeners)
}
