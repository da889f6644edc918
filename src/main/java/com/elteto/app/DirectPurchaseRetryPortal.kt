/*
 * Moves a persisted purchase attempt to the PORTAL flow and retries opening the portal for it, as
 * a coroutine-scope block. The PORTAL copy is encoded and written to the view model's attempt
 * store before the portal opens. If either step fails with anything but cancellation, the UI goes
 * to a recoverable-error state that keeps the PORTAL attempt.
 */
package com.elteto.app

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

private class DirectPurchaseRetryPortal(
    private val persisted: PersistedDirectPurchaseAttempt,
    private val viewModel: DirectPurchaseFlowViewModel,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching catches every Throwable, coroutine cancellation included, so the failure
        // handler rethrows CancellationException to keep cancellation working.
        runCatching {
            val attempt = persisted.copy(kind = DirectPurchaseFlowKind.PORTAL)
            // The attempt is written first, so if opening the portal fails, the PORTAL attempt is
            // still stored.
            viewModel.attemptStore.write(encodePersistedDirectPurchaseAttempt(attempt))
            viewModel.openPortalForAttempt(attempt)
        }.onFailure { error ->
            if (error is CancellationException) throw error
            // pendingAttempt keeps a PORTAL copy for another try, and portalUrl is cleared so the
            // error state carries no portal link.
            viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                message = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE,
                pendingAttempt = persisted.copy(kind = DirectPurchaseFlowKind.PORTAL),
                portalUrl = null,
            )
        }
    }
}
