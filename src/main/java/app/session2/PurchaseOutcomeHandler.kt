/*
 * Fetches a lifetime card purchase URL for one plan and maps each result to state updates, events
 * or refreshes on the owner.
 */
package app.session2

import kotlinx.coroutines.flow.update

/** 购买请求结果分发：按结果更新界面状态、回调创建结果或刷新数据 */
private class PurchaseOutcomeHandler(
    private val owner: ProbeController,
    private val request: LifetimePlan
) {
    suspend fun run() {
        when (val result = owner.repository.fetchCardLifetimeUrl(request)) {
            is CreatedState -> {
                // The awaiting flag is set and processing is cleared before the URL reaches
                // statusSink.
                owner.awaitingResult = true
                owner.state.update { it.copy(processing = false) }
                owner.statusSink.invoke(result.url)
            }

            CardPurchaseResult.Failed -> {
                owner.dispatchEvent(LifetimeEvent.FAILED)
                // Only the Failed result also reloads all data. The offline, rate-limited,
                // server-error and invalid-response results just emit an event.
                owner.refreshAll()
            }

            CardPurchaseResult.Offline -> owner.dispatchEvent(LifetimeEvent.OFFLINE)
            CardPurchaseResult.RateLimited -> owner.dispatchEvent(LifetimeEvent.RATE_LIMITED)
            CardPurchaseResult.ServerError,
            CardPurchaseResult.InvalidResponse -> owner.dispatchEvent(LifetimeEvent.FAILED)

            CardPurchaseResult.SoldOut -> {
                // The sold-out and already-active cases put a notice in state instead of
                // dispatching an event. They then refetch the snapshot or the status respectively.
                owner.state.update { it.copy(processing = false, notice = LifetimeEvent.SOLD_OUT) }
                owner.fetchSnapshot()
            }

            UnknownAttemptResult -> {
                owner.state.update { it.copy(processing = false, notice = LifetimeEvent.ALREADY_ACTIVE) }
                owner.fetchStatus()
            }
        }
    }
}
