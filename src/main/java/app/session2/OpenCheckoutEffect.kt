/*
 * Handles a pending browser event by opening its URL in an external activity, or cancels checkout
 * when checkout is disabled. If the launch fails, it shows a localized toast. It then moves the
 * checkout state to a recoverable error that carries the URL, but only if that state still shows
 * this event at the BROWSER_OPENED stage. If the launch succeeds, it clears the event if the event
 * is still current.
 */
package app.session2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.State

internal suspend fun OpenCheckoutEffect(
    viewModel: CheckoutViewModel,
    uiState: State<DirectPurchaseUiState>,
    checkoutEnabled: State<Boolean>,
    context: Context,
    stringResolver: Language
) {
    val event = uiState.value.browserEvent ?: return
    if (!checkoutEnabled.value) {
        viewModel.cancelCheckout()
        return
    }

    val checkoutState = viewModel.checkoutState
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(event.url))) }
        .onFailure {
            Toast.makeText(
                context,
                LocalizedStrings.localizedText(
                    stringResolver,
                    "Unable to open the secure checkout page.",
                    "تعذر فتح صفحة الدفع الآمنة.",
                    "无法打开安全支付页面。",
                    "صفحه پرداخت امن باز نشد.",
                    "Güvenli ödeme sayfası açılamadı."
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
        .onSuccess {
            val state = checkoutState.value
            // Ids are compared so that a newer event posted meanwhile is not cleared.
            if (state.browserEvent?.id == event.id) {
                checkoutState.value = state.copy(browserEvent = null)
            }
        }.onFailure {
            // This runs after the toast handler, because both onFailure calls receive the same
            // failed result.
            val state = checkoutState.value
            if (
                state.stage == AuthStatus.BROWSER_OPENED &&
                state.browserEvent?.id == event.id
            ) {
                checkoutState.value = state.copy(
                    stage = AuthStatus.RECOVERABLE_ERROR,
                    browserEvent = null,
                    result = CheckoutErrorCode.BROWSER_UNAVAILABLE,
                    notice = state.browserEvent?.url
                )
            }
        }
}
