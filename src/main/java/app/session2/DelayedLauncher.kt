/*
 * Collects the flow with a ConnectivityCollector seeded with the authority read when collection
 * starts.
 */
package app.session2

import kotlin.jvm.internal.Ref

internal suspend fun PullRefreshViewModel.launchDelayed(flow: X6.U_2) {
    val observed = Ref.ObjectRef<Any?>().apply { element = readAuthority() }
    flow.collect(
        ConnectivityCollector(
            owner = this,
            observed = observed,
        ),
    )
}
