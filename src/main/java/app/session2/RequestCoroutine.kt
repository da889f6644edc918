/*
 * Builds a PendingTrafficDisconnectReport from the arguments and the two providers' strings. It
 * wraps the report with block, onValue and onError in a GuardedInvoker, and returns what U6.E_2.E
 * yields for that invoker.
 */
package app.session2

import app.model.ConnectSource
import app.model.ConnectionType
import app.model.PendingTrafficDisconnectReport
import java.util.UUID

suspend fun requestCoroutine(
    sourceProvider: () -> String,
    stateProvider: () -> String,
    protocol: ConnectSource,
    connectionType: ConnectionType,
    requestId: String?,
    endpoint: String,
    payload: Long,
    priority: Long,
    flags: Int,
    retries: Int?,
    retryResolver: Boolean,
    timeoutResolver: Boolean,
    block: J6.b_2,
    onValue: J6.d_2,
    onError: J6.d_2,
): Any? {
    // Both providers are called once, before the report is built, so their values are fixed at
    // this point.
    val source = sourceProvider()
    val state = stateProvider()
    return U6.E_2.E(
        GuardedInvoker(
            block,
            onValue,
            onError,
            PendingTrafficDisconnectReport(
                endpoint,
                source,
                requestId ?: UUID.randomUUID().toString(),
                payload,
                priority,
                flags,
                state,
                protocol.key,
                retries,
                retryResolver,
                timeoutResolver,
                connectionType.key
            ),
            null
        )
    )
}
