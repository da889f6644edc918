/*
 * Fetches the result for one dedicated node and updates the controller from it. On success it
 * records the node as the replacement, applies the returned status, sets the tab to
 * IP_CHANGE_STARTED and calls ensureJob. On failure it reports the error and launches
 * SchedulerCoroutine on the controller's scope.
 */
package app.session2

import app.billing.CallFailure
import app.billing.CallSuccess
import app.billing.SendCoroutine
import app.model.DedicatedNode
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoadResultJob(
    private val owner: DedicatedController,
    private val target: DedicatedNode,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val target = target
        val owner = owner
        val dispatcher = owner.dispatcher
        val id = target.nodeId
        when (val result = dispatcher.fetchResult(SendCoroutine(dispatcher, id))) {
            is CallSuccess -> {
                owner.replacingServerId = target.nodeId
                // The cast throws unless the success value is a DedicatedNode.
                DedicatedController.applyStatus(owner, result.value as DedicatedNode)
                owner.stateFlow.update {
                    it.copy(currentTab = NoticeKind.IP_CHANGE_STARTED)
                }
                owner.ensureJob()
            }

            is CallFailure -> {
                owner.reportError(result.error)
                owner.scope.launch(block = SchedulerCoroutine(owner))
            }
        }
    }
}
