package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * Collects the network monitor's state; the collector starts from the view model's current key.
 */
internal suspend fun CoroutineScope.ProxyWarmupJob(
    viewModel: VpnViewModel,
) {
    // The key is held in a mutable reference so the collector shares one slot across emissions.
    val warmedKey = Ref.ObjectRef<Any?>()
    warmedKey.element = viewModel.currentKey()
    // collect suspends here until the state flow completes or this scope is cancelled.
    viewModel.networkMonitor.state
        .collect(ClientReportingSaver(viewModel, warmedKey, this))
}
