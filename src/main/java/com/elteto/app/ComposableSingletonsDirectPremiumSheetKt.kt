package com.elteto.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.elteto.core.designsystem.EltetoColors

/** Shared contents used by the premium sheet. */
object `ComposableSingletons$DirectPremiumSheetKt` {

    /** Close icon of the premium sheet. */
    internal val lambda_1: @Composable () -> Unit = {
        val close = localizedString(
            "Close",
            "إغلاق",
            "关闭",
            "بستن",
            "Kapat"
        )
        Icon(
            Icons.Outlined.Close,
            contentDescription = close,
            tint = EltetoColors.TextSecondary
        )
    }
}
