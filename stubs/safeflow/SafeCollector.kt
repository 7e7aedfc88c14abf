// Stand-in for the renamed kotlinx.coroutines SafeCollector (outside code, not rebuilt): forwards emissions to the collector until it is released.
package safeflow

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

class SafeCollector<T>(
    @JvmField val collector: FlowCollector<T>,
    @JvmField val collectContext: CoroutineContext
) : FlowCollector<T> {
    @JvmField
    var released = false

    override suspend fun emit(value: T) {
        // Skips the context check kotlinx.coroutines makes on each emission.
        check(!released) { "Flow collector was used after the flow finished collecting" }
        collector.emit(value)
    }

    /** Ends this collector's use; later emissions throw IllegalStateException. */
    fun releaseIntercepted() {
        released = true
    }
}
