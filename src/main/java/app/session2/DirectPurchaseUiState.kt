/*
 * Holds the immutable state of a direct checkout screen: its stage, persisted attempt, navigation
 * targets, notices and email-binding prompt. Every field has a default, so DirectPurchaseUiState()
 * is the idle starting state, and copy can change single fields.
 */
package app.session2

data class DirectPurchaseUiState(
    val stage: AuthStatus = AuthStatus.IDLE,
    val attempt: PersistedDirectPurchaseAttempt? = null,
    val entrySource: ConnectPromptType? = null,
    val browserEvent: DirectCheckoutBrowserEvent? = null,
    val successDestination: EntryScreen? = null,
    val returnServerId: String? = null,
    val requiresManualReconnect: Boolean = false,
    val notice: CheckoutErrorCode? = null,
    val checkoutHidden: Boolean = false,
    val fallbackCheckoutUrl: String? = null,
    val emailBindPrompt: BindState = BindState.NONE,
    val emailBindPromptEmail: String = "",
    val guestCheckoutEnabled: Boolean = false
)
