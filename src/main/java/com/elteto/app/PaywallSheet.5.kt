package com.elteto.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton

@Composable
private fun PaywallLoadingContent() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = EltetoColors.accentPrimary, strokeWidth = 3.dp)
        Text(
            text = localizedString("Loading Premium plans...", "جارٍ تحميل خطط Premium...", "正在加载 Premium 方案...", "در حال بارگیری پلن\u200cهای Premium...", "Premium planları yükleniyor..."),
            style = MaterialTheme.typography.bodyMedium,
            color = EltetoColors.textSecondary,
        )
    }
}

/**
 * Error state of the paywall. The caller owns both outcomes: onRetry should reload the plans, and
 * onDismiss closes the sheet.
 */
@Composable
private fun PaywallErrorContent(
    kind: PaywallErrorKind,
    language: String,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The message comes from the error kind and the language passed in. It is centred because
        // it can wrap onto several lines.
        Text(
            resolvePaywallErrorMessage(kind, language),
            style = MaterialTheme.typography.bodyMedium,
            color = EltetoColors.textSecondary,
            textAlign = TextAlign.Center,
        )
        EltetoPrimaryButton(
            title = localizedString("Retry", "إعادة المحاولة", "重试", "تلاش مجدد", "Yeniden Dene"),
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth(),
        )
        TextButton(onClick = onDismiss) {
        }
    }
}
