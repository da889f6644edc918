/*
 * Records a cancelled auto-select connect result: invoke switches to the event log's io dispatcher
 * and runs a RecordEventJob carrying the request's trigger and pool.
 */
package app.session2

import app.billing.RecordEventJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class AutoSelectResultReporter(
    private val viewModel: VpnViewModel,
    private val request: AutoCancelResult,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val eventLog = viewModel.appContext.eventLog
        val request = request
        withContext(
            eventLog.dispatchers.io,
            RecordEventJob(eventLog, "auto_select_connect_result", request.trigger, request.pool, "cancelled"),
        )
    }
}
