// Stand-in for the renamed kotlinx.coroutines FlowCollector (outside code, not rebuilt): receives each value a flow emits.
package flow

fun interface FlowCollector<in T> {
    suspend fun emit(value: T)
}
