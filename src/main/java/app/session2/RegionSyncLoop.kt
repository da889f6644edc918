/*
 * Polls the current dedicated node's status. The first poll comes after one timeoutMillis delay,
 * and later polls repeat at the same interval. Success applies the returned node. NOT_FOUND clears
 * the node, and SERVER_BUSY reports the error. Other failures are ignored. The loop ends when the
 * node leaves state, when its status is not WireGuard-ready, or when the scope is inactive.
 */
package app.session2

import app.billing.ApiFailure
import app.billing.ApiSuccess
import app.billing.VpnSyncNodeStatus
import app.model.DedicatedNode
import app.model.NodeStatus
import app.model.NodeStatusHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RegionSyncLoop(
    private val owner: PromoConnectionController,
) {
    suspend fun run(scope: CoroutineScope) {
        if (!scope.isActive) return
        delay(owner.timeoutMillis)
        var node = owner.stateFlow.value.node ?: return
        while (true) {
            when (val result = owner.dispatcher.execute(VpnSyncNodeStatus(owner.dispatcher, node.nodeId))) {
                is ApiSuccess -> {
                    owner.applyStatus(result.value as DedicatedNode)
                }

                is ApiFailure -> when (result.error) {
                    ApiErrorKind.NOT_FOUND -> {
                        // This is read before the update clears the node, so a node that was
                        // DELETING shows DELETED instead of NOT_FOUND.
                        val wasDeleting = node.status == NodeStatus.DELETING
                        owner.stateFlow.update {
                            it.copy(
                                page = if (it.page == Page.CLOSED) Page.CLOSED else Page.REGIONS,
                                node = null,
                                notice = if (wasDeleting) NoticeKind.DELETED else NoticeKind.NOT_FOUND,
                            )
                        }
                        // The page stays CLOSED when it was already CLOSED. Regions reload only
                        // when the page became REGIONS, and the reload runs in the owner's scope
                        // instead of this loop.
                        if (owner.stateFlow.value.page == Page.REGIONS) {
                            owner.scope.launch { owner.loadRegions() }
                        }
                    }

                    ApiErrorKind.SERVER_BUSY -> {
                        owner.reportError(result.error)
                    }

                    else -> {}
                }
            }
            node = owner.stateFlow.value.node ?: return
            if (!NodeStatusHelper.isWireguardReady(node.status)) return
            if (!scope.isActive) return
            delay(owner.timeoutMillis)
            node = owner.stateFlow.value.node ?: return
        }
    }
}
