/*
 * Draws the confirm button shown after a paid purchase; clicking it finishes the confirmation
 * through finishPaidConfirmation with an entitlement refresh requested. The click lambda is
 * remembered against the purchase state, tab, refresh signal and view model. It hands
 * finishPaidConfirmation the tab, highlight, refresh signal, source and return-server holders it
 * works on.
 */
package com.elteto.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

private class DirectPurchaseConfirmButton(
    private val directPurchaseState: State<DirectPurchaseUiState>,
    private val selectedTab: MutableState<HomeTab>,
    private val accountRefreshSignal: MutableState<Long>,
    private val directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    private val pendingServerHighlightId: MutableState<String?>,
    private val activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    private val activeDirectReturnServerId: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onClick = remember(
            directPurchaseState,
            selectedTab,
            accountRefreshSignal,
            directPurchaseFlowViewModel,
        ) {
            {
                // refreshEntitlement is fixed to true here, so every confirmation through this
                // button asks for an entitlement refresh.
                finishPaidConfirmation(
                    directPurchaseFlowViewModel = directPurchaseFlowViewModel,
                    directPurchaseState = directPurchaseState,
                    selectedTab = selectedTab,
                    pendingServerHighlightId = pendingServerHighlightId,
                    accountRefreshSignal = accountRefreshSignal,
                    activeDirectPremiumSource = activeDirectPremiumSource,
                    activeDirectReturnServerId = activeDirectReturnServerId,
                    refreshEntitlement = true,
                )
            }
        }
        TextButton(onClick = onClick) {
            Text(
                if (directPurchaseState.value.requiresManualReconnect) {
                    localizedString(
                        "Return to Connect",
                        "العودة إلى الاتصال",
                        "返回连接页",
                        "بازگشت به اتصال",
                        "Bağlantıya Dön",
                    )
                } else {
                    localizedString("Done", "تم", "完成", "انجام شد", "Bitti")
                },
            )
        }
    }
}
