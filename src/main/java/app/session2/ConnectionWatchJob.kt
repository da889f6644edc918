/*
 * Connects the source flow to a SessionSyncJob bound to the given RetryResult, first passing the
 * flow through FlowKt.h and then handing both to FlowKt.g.
 */
package app.session2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowKt

internal suspend fun ConnectionWatchJob(source: Flow<*>, target: RetryResult) {
    FlowKt.g(
        FlowKt.h(source),
        SessionSyncJob(
            target = target,
            previousState = kotlin.jvm.internal.z_2(0),
        ),
    )
}
