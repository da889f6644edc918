/*
 * Holds five composable lambdas for a row. Each draws one line of title text in the primary text
 * color with the large title style of the current Material theme. Two lambdas pass their text
 * through localizedString with five language variants. The other three draw fixed English text in
 * every locale. Because they are vals of a singleton object, each lambda is created once and can
 * be reused in any RowScope slot.
 */
package com.elteto.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elteto.core.designsystem.EltetoColors

/** Shared row contents used by the diagnostics upload dialog. */
object `ComposableSingletons$DiagnosticsUploadDialogKt` {

    /**
     * All five variants are the same word, so this title reads the same in every language.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        val appName = localizedString(
            "Elteto",
            "Elteto",
            "Elteto",
            "Elteto",
            "Elteto"
        )
        Text(
            text = appName,
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * The variants run English, Arabic, Chinese, Persian, Turkish, which is the argument order
     * every localizedString call in these files uses.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        val diagnosticsUpload = localizedString(
            "Diagnostics upload",
            "رفع التشخيص",
            "上传诊断",
            "ارسال گزارش",
            "Tanılama gönderimi"
        )
        Text(
            text = diagnosticsUpload,
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * From here on the text is a literal that skips localizedString, so it stays in English
     * whatever the locale.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(
            text = "Elteto",
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge
        )
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(
            text = "Upload diagnostics",
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge
        )
    }

    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(
            text = "Upload",
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge
        )
    }
}
