/*
 * Shows the success text once Premium is active, choosing between two localized messages by the
 * purchase state's requiresManualReconnect flag.
 */
package com.elteto.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class PremiumActivatedMessage(
    private val directPurchaseState: State<DirectPurchaseUiState>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            if (directPurchaseState.value.requiresManualReconnect) {
                // When the reconnect must be manual, the text tells the user to go back to Connect
                // and reconnect, matching the Return to Connect label on
                // DirectPurchaseConfirmButton.
                localizedString(
                    "Access is active. Return to Connect and reconnect manually when ready.",
                    "تم تفعيل الوصول. ارجع إلى الاتصال وأعد الاتصال يدويًا عندما تكون جاهزًا.",
                    "权益已生效。返回连接页后，请在准备好时手动重新连接。",
                    "دسترسی فعال شد. به صفحه اتصال برگردید و در صورت آمادگی دستی وصل شوید.",
                    "Erişim etkin. Bağlantı sayfasına dönüp hazır olduğunuzda manuel bağlanın.",
                )
            } else {
                localizedString(
                    "Your Premium access is now active.",
                    "تم تفعيل وصول Premium.",
                    "高级套餐权益现已生效。",
                    "دسترسی Premium فعال شد.",
                    "Premium erişiminiz artık etkin.",
                )
            },
        )
    }
}
