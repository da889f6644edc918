/*
 * Renders a legal consent block inside a Column. It shows a centered agreement notice, then a row
 * with Privacy Policy and Terms of Service links split by a dot, then a row with a contact email
 * link. Each visible string goes through localizedString with five variants in the same order:
 * English, Arabic, Chinese, Persian and Turkish. Links are drawn by LegalLinkText and opened
 * through openExternalUrl with the passed Context.
 */
package com.elteto.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.elteto.core.designsystem.EltetoColors

/**
 * The ColumnScope receiver means this can only be called from inside a Column's content.
 */
@Composable
fun ColumnScope.PrivacyConsentLegalContent(
    context: Context,
    legalContactEmail: String,
) {
    // The text fills the width, so TextAlign.Center centers it across the whole column rather than
    // within its own bounds.
    Text(
        text = localizedString(
            "By continuing, you agree to the Privacy Policy and Terms of Service.",
            "بالمتابعة، فأنت توافق على سياسة الخصوصية وشروط الخدمة.",
            "继续即表示你同意《隐私政策》和《服务条款》。",
            "با ادامه دادن، با سیاست حریم خصوصی و شرایط خدمات موافقت می‌کنی.",
            "Devam ederek Gizlilik Politikası ve Hizmet Şartları'nı kabul etmiş olursun.",
        ),
        style = MaterialTheme.typography.bodySmall,
        color = EltetoColors.TextMuted,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    // The full width with centered arrangement keeps both links and the separator grouped in the
    // middle.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        LegalLinkText(
            text = localizedString(
                "Privacy Policy",
                "سياسة الخصوصية",
                "隐私政策",
                "سیاست حریم خصوصی",
                "Gizlilik Politikası",
            ),
            onClick = { openExternalUrl(context, "https://vpn-provider.example/privacy/") },
        )
        Text(
            text = " · ",
            style = MaterialTheme.typography.bodySmall,
            color = EltetoColors.TextMuted,
        )
        LegalLinkText(
            text = localizedString(
                "Terms of Service",
                "شروط الخدمة",
                "服务条款",
                "شرایط خدمات",
                "Hizmet Şartları",
            ),
            onClick = { openExternalUrl(context, "https://vpn-provider.example/terms/") },
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = localizedString("Contact: ", "للتواصل: ", "联系：", "تماس: ", "İletişim: "),
            style = MaterialTheme.typography.bodySmall,
            color = EltetoColors.TextMuted,
        )
        // The same string is shown as the label and turned into a mailto: URI for openExternalUrl.
        LegalLinkText(
            text = legalContactEmail,
            onClick = { openExternalUrl(context, "mailto:$legalContactEmail") },
        )
    }
}
