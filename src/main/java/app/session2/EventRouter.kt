/*
 * Routes a connect prompt to the paywall. When invoked with a prompt type and an optional price,
 * it maps the type to an entry reason and opens the paywall with all the held UI states, but only
 * while navigation is idle.
 */
package app.session2

import app.main.showPaywall
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every Compose state the paywall needs and serves as a two-argument function value that
 * takes the prompt type and the price.
 */
internal class EventRouter(
    private val routeState: ComposeState<*>,
    private val viewModel: GrowthViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ComposeState<*>,
    private val dialogState: ComposeState<*>,
    private val menuState: ComposeState<*>,
    private val overlayState: ComposeState<*>,
    private val selectionState: ComposeState<*>,
    private val progressState: ComposeState<*>,
    private val errorState: ComposeState<*>,
    private val messageState: ComposeState<*>,
    private val offerState: ComposeState<*>,
    private val priceState: ComposeState<*>,
    private val appContainer: AppContainer,
    private val bannerState: ComposeState<*>,
    private val detailsState: ComposeState<*>,
) : Function2<ConnectPromptType, String?, Unit> {
    override fun invoke(
        source: ConnectPromptType,
        price: String?,
    ) {
        // Any route other than Idle ignores the call entirely.
        if (routeState.value == NavigationRoute.Idle) {
            // Both usage prompt types map to TRAFFIC_EXHAUSTED, so UNLIMITED_USAGE opens with that
            // reason, and unlisted types fall back to DEFAULT.
            val entryReason = when (source) {
                ConnectPromptType.TRIAL -> EntryReason.ONBOARDING
                ConnectPromptType.GROWTH_USAGE,
                ConnectPromptType.UNLIMITED_USAGE,
                -> EntryReason.TRAFFIC_EXHAUSTED
                ConnectPromptType.PROMO_EXPIRED -> EntryReason.PROMO_EXPIRED
                else -> EntryReason.DEFAULT
            }
            // The route state is passed after appContainer rather than first, and the original
            // prompt type and price are forwarded unchanged.
            showPaywall(
                viewModel,
                scope,
                sheetState,
                dialogState,
                menuState,
                overlayState,
                selectionState,
                progressState,
                errorState,
                messageState,
                offerState,
                priceState,
                appContainer,
                routeState,
                bannerState,
                detailsState,
                entryReason = entryReason,
                connectPromptType = source,
                price = price,
            )
        }
    }
}
