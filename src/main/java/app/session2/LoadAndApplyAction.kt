/*
 * Loads the server state of one dedicated node and acts on the outcome. On success it applies any
 * returned node status and then refreshes. On failure it reports the error type and starts a
 * ConnectionJob in the background.
 */
package app.session2

import app.model.DedicatedNode
import app.billing.FailedResult
import app.billing.LoadedResult
import app.billing.ServerResultFetcher
import kotlinx.coroutines.launch

internal class LoadAndApplyAction(
  private val repository: PromoConnectionController,
  private val key: DedicatedNode,
) {
  suspend operator fun invoke() {
    // The fetcher is built with the same dispatcher that runs it, and it is keyed by the node's
    // id.
    when (val result = repository.dispatcher.withDispatcher(ServerResultFetcher(repository.dispatcher, key.nodeId))) {
      is LoadedResult -> {
        // A LoadedResult may carry no node; refresh still runs in that case.
        result.node?.let { repository.applyStatus(it) }
        repository.refresh()
      }
      is FailedResult -> {
        repository.reportError(result.type)
        val job = ConnectionJob(repository)
        // The job is launched, not awaited, so invoke returns before the connection attempt
        // finishes.
        repository.scope.launch(block = job)
      }
    }
  }
}
