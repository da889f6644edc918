/*
 * Holds the crypto paywall state in a MutableStateFlow, exposed read-only as state, and runs the
 * coroutines that change it in the given scope. beginPurchase and resumePendingInvoice set
 * processing and launch BuildPurchaseCoroutine or PaymentPollLoop with this model. fetchWithRetry,
 * refreshPlans and updateError write the account, options, notice and processing flag back. Every
 * write goes through uiState.update, so each change is a copy of the current state.
 */
package app.session2

import adapters.SupplierAdapter
import app.billing.CryptoOption
import app.billing.LifetimeRepository
import app.billing.PurchaseAttempt
import app.update.OptionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VipViewModel(
    val scope: CoroutineScope,
    val repository: LifetimeRepository,
    val fetchAction: BuildPaywallStateCoroutine,
    val eventLogger: LinkClickHandler,
    val config: SupplierAdapter,
    val preferences: LocalIdStore,
) {
    val uiState: MutableStateFlow<CryptoPaywallState> =
        MutableStateFlow(CryptoPaywallState(null, emptyList(), false, false, null, null, null))
    val state: StateFlow<CryptoPaywallState> = uiState.asStateFlow()
    var purchaseRequest: PurchaseAttempt? = null
    var purchaseJob: Job? = null
    var pendingRequest: CryptoOption? = null

    fun beginPurchase(purchaseAttempt: PurchaseAttempt) {
        // The previous notice and txid are cleared before the launch, so a new attempt does not
        // show the last outcome.
        uiState.update { it.copy(processing = true, notice = null, txid = null) }
        scope.launch(block = BuildPurchaseCoroutine(this, purchaseAttempt))
    }

    /** Reloads the account every second until premium is active or 8 seconds have passed. */
    suspend fun fetchWithRetry() {
        preferences.storeValue(null)
        // Only delay time is counted, not fetch time: fetches run at 0, 1000 and so on up to 8000
        // ms, so the loop stops after the ninth fetch unless premium turns up sooner.
        var elapsedMs = 0L
        while (true) {
            // A fetch that throws counts as null, which leaves the state unchanged while polling
            // continues.
            val account: CryptoPaywallAccount? = runCatching { fetchAction() }.getOrNull()
            if (account != null) {
                uiState.update {
                    it.copy(account = account, options = OptionFilter.filterOptions(account, it.options))
                }
            }
            if (account?.premiumActive == true || elapsedMs >= 8000L) {
                uiState.update { it.copy(processing = false) }
                return
            }
            delay(1000L)
            elapsedMs += 1000L
        }
    }

    /** Reloads the account and, when crypto checkout is enabled for it, the filtered checkout plans. */
    suspend fun refreshPlans() {
        val account: CryptoPaywallAccount? = runCatching { fetchAction() }.getOrNull()
        // Options are emptied when the fetch fails or when crypto checkout is off for the account.
        val options = if (account == null || !account.cryptoFlagEnabled) {
            emptyList()
        } else {
            val fetched = runCatching { repository.fetchCheckoutPlans() }
                .getOrElse { uiState.value.options }
            OptionFilter.filterOptions(account, fetched)
        }
        // When this fetch failed, account ?: it.account keeps the previous account, but options
        // are still replaced, in that case with an empty list.
        uiState.update { it.copy(account = account ?: it.account, options = options) }
    }

    fun updateError(notice: PlanInfo) {
        uiState.update { it.copy(processing = false, notice = notice, txid = null) }
    }

    /** Restarts polling for the invoice id stored under `pending_invoice_id`, if there is one. */
    fun resumePendingInvoice() {
        // With no stored invoice id the method returns without changing the state.
        val invoiceId = preferences.prefs.getString("pending_invoice_id", null) ?: return
        // Cancelling first leaves purchaseJob pointing at a single poll loop.
        purchaseJob?.cancel()
        purchaseJob = null
        uiState.update { it.copy(processing = true, notice = null) }
        purchaseJob = scope.launch(block = PaymentPollLoop(this, invoiceId))
    }

    companion object {
        val RETRY_DELAYS_MS: LongArray = longArrayOf(1_000L, 2_000L, 3_000L, 5_000L, 8_000L)
    }
}
