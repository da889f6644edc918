/*
 * Shows, inside a RowScope such as a button's content, the text that appLocalizedString returns
 * for appLanguage from "OK" and four escaped alternatives.
 */
package com.elteto.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SessionStopFailedButtonContent(appLanguage: AppLanguage) {
    Text(
        appLocalizedString(
            appLanguage,
            "OK",
            "\u062d\u0633\u0646\u0627\u064b",
            "\u77e5\u9053\u4e86",
            "\u0628\u0627\u0634\u0647",
            "Tamam"
        )
    )
}
