/*
 * Runs one of two deferred actions on a retry result, chosen by which constructor built it; both
 * constructors take the same types, and only the order of sourceKey and ref selects the kind. The
 * value in ref is read at invoke time, not at construction.
 */
package app.session2

import app.model.BoostExpiryDeliveryState
import app.model.BoostFallbackEvent
import kotlin.jvm.internal.Ref

internal class SourceLookupAction private constructor(
    private val kind: Int,
    private val retry: RetryResult,
    private val sourceKey: String,
    private val ref: Ref.ObjectRef<Any?>,
) : () -> Any? {
    constructor(
        retry: RetryResult,
        sourceKey: String,
        ref: Ref.ObjectRef<Any?>,
    ) : this(1, retry, sourceKey, ref)

    constructor(
        retry: RetryResult,
        ref: Ref.ObjectRef<Any?>,
        sourceKey: String,
    ) : this(0, retry, sourceKey, ref)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // The element must be a non-null BoostFallbackEvent when invoked, or the cast
                // throws.
                val expected = ref.element as BoostFallbackEvent
                // The source is marked processed only when the store actually cleared a matching
                // entry.
                if (retry.store.clearIfMatches(expected) != null) {
                    retry.diagnostics?.markSourceProcessed(sourceKey)
                }
                Unit
            }
            else -> {
                // Requires a non-null element and non-null diagnostics, and returns whatever
                // recordDelivery returns.
                val state = ref.element!! as BoostExpiryDeliveryState
                retry.diagnostics!!.recordDelivery(sourceKey, state)
            }
        }
    }
}
