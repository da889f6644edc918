/*
 * Turns either a one-argument callback or an AtomicReference into a flow collector, so each
 * emitted value is passed to the callback or stored in the reference, depending on the kind set at
 * construction. Equality and hashing both go through the function delegate.
 */
package app.vpn

import kotlinx.coroutines.flow.FlowCollector
import java.io.Serializable
import java.util.concurrent.atomic.AtomicReference

class CollectorAdapter(
    private val kind: Int,
    private val target: Serializable,
) : FlowCollector<Any?>, kotlin.jvm.internal.FunctionAdapter {

    // Kind 0 forwards to a callback function, any other kind to AtomicReference.set.
    @Suppress("UNCHECKED_CAST")
    override fun getFunctionDelegate(): Function<*> =
        when (kind) {
            0 -> target as Function1<Any?, Unit>
            else -> (target as AtomicReference<Any?>)::set
        }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> (target as (Any?) -> Unit).invoke(value)
            else -> (target as AtomicReference<Any?>).set(value)
        }
    }

    /**
     * Hashes the same delegate that equals compares, so adapters that are equal also hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun equals(other: Any?): Boolean =
        other is FlowCollector<*> && other is kotlin.jvm.internal.FunctionAdapter &&
            getFunctionDelegate() == other.functionDelegate
}
