// Stand-in for the renamed kotlinx.coroutines Flow (outside code, not rebuilt): only the member TransportTask implements.
package flow

interface Flow<out T> {
    suspend fun collect(collector: FlowCollector<T>)
}
