/*
 * Shows the access-active confirmation in a Column: the message is chosen by the
 * guestCheckoutEnabled flag of the current DirectPurchaseUiState, and below it
 * DirectCheckoutBindPrompt receives that state's bindPrompt and bindPromptMessage. The prompt's
 * action callback is a BindPromptActionHandler built from the passed State holders and the
 * CheckoutViewModel. Its open callback is a ContextClickAction on the given context. Both
 * callbacks are remembered, so recomposition reuses them while their keys stay the same.
 */
package app.session2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.activity.ContextClickAction
import app.update.DirectCheckoutBindPrompt

/// Сообщение об активном доступе и подсказка привязки покупки под ним.
@Composable
private fun AccessStatusScreen(
    statusState: State<DirectPurchaseUiState>,
    actionState: State<CheckoutState?>,
    inputState: State<String>,
    controller: CheckoutViewModel,
    resultState: State<PaymentResult?>,
    context: android.content.Context,
    pendingState: State<String?>,
    errorState: State<Int>,
    busyState: State<Boolean>,
    sessionState: State<ManagedHostedTransaction?>,
    timerState: State<PaymentTimer>,
) {
    Column {
        // Reading statusState.value here subscribes this Column to it, so a change to
        // guestCheckoutEnabled or to the bind prompt fields recomposes both the text and the
        // prompt.
        val status = statusState.value
        Text(
            if (status.guestCheckoutEnabled) {
                // With guest checkout enabled, the message also tells the user to reconnect
                // manually. Each localizedText call is given five variants of its message.
                localizedText(
                    "Access is active. Return to Connect and reconnect manually when ready.",
                    "\u062a\u0645 \u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u0648\u0635\u0648\u0644. \u0627\u0631\u062c\u0639 \u0625\u0644\u0649 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0648\u0623\u0639\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u064a\u062f\u0648\u064a\u064b\u0627 \u0639\u0646\u062f\u0645\u0627 \u062a\u0643\u0648\u0646 \u062c\u0627\u0647\u0632\u064b\u0627.",
                    "\u6743\u76ca\u5df2\u751f\u6548\u3002\u8fd4\u56de\u8fde\u63a5\u9875\u540e\uff0c\u8bf7\u5728\u51c6\u5907\u597d\u65f6\u624b\u52a8\u91cd\u65b0\u8fde\u63a5\u3002",
                    "\u062f\u0633\u062a\u0631\u0633\u06cc \u0641\u0639\u0627\u0644 \u0634\u062f. \u0628\u0647 \u0635\u0641\u062d\u0647 \u0627\u062a\u0635\u0627\u0644 \u0628\u0631\u06af\u0631\u062f\u06cc\u062f \u0648 \u062f\u0631 \u0635\u0648\u0631\u062a \u0622\u0645\u0627\u062f\u06af\u06cc \u062f\u0633\u062a\u06cc \u0648\u0635\u0644 \u0634\u0648\u06cc\u062f.",
                    "Eri\u015fim etkin. Ba\u011flant\u0131 sayfas\u0131na d\u00f6n\u00fcp haz\u0131r oldu\u011funuzda manuel ba\u011flan\u0131n.",
                )
            } else {
                // Otherwise only the plain Premium confirmation is shown.
                localizedText(
                    "Your Premium access is now active.",
                    "\u062a\u0645 \u062a\u0641\u0639\u064a\u0644 \u0648\u0635\u0648\u0644 Premium.",
                    "\u9ad8\u7ea7\u5957\u9910\u6743\u76ca\u73b0\u5df2\u751f\u6548\u3002",
                    "\u062f\u0633\u062a\u0631\u0633\u06cc Premium \u0641\u0639\u0627\u0644 \u0634\u062f.",
                    "Premium eri\u015fiminiz art\u0131k etkin.",
                )
            },
        )
        // Only statusState, actionState, inputState, controller and resultState are keys, so the
        // handler is rebuilt only when one of those objects changes. It is given the State holders
        // themselves rather than snapshots of their values.
        val onBindPromptAction = remember(statusState, actionState, inputState, controller, resultState) {
            BindPromptActionHandler(
                statusState,
                controller,
                actionState,
                pendingState,
                inputState,
                errorState,
                busyState,
                sessionState,
                resultState,
                timerState,
            )
        }
        // Keyed on context, so the same click action instance is reused across recompositions
        // until the Context object changes. The value 23 is passed through as given.
        val onOpen: () -> Unit = remember(context) { ContextClickAction(context, 23) }
        // Placed under the message with 8 dp of top padding.
        DirectCheckoutBindPrompt(
            status.bindPrompt,
            status.bindPromptMessage,
            onBindPromptAction,
            onOpen,
            Modifier.padding(top = 8.dp),
        )
    }
}
