/*
 * Compose views for VPN status: chips for protection, network type and an optional protocol,
 * followed by IP lines. The details view places the chips in a wrapping row. Below them it shows a
 * loading message or the city, then formatted IP details.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Emits its chips without a layout of its own, so the caller supplies the container;
 * VpnStatusCardDetails uses a FlowRow.
 */
@Composable
internal fun VpnStatusCard(
    state: SpeedTestUiState,
    isProtected: Boolean
) {
    // Protected uses AppColors.ok and Direct uses AppColors.warn, for the text, the background and
    // the border alike.
    app.main.UiComponents.StyledText(
        text = if (isProtected) LocalizedStrings.l("Protected", "محمي", "已保护", "محافظت\u200cشده", "Korunuyor") else LocalizedStrings.l("Direct", "مباشر", "直连", "مستقیم", "Doğrudan"),
        color = if (isProtected) AppColors.ok else AppColors.warn,
        backgroundColor = ColorUtils.b(0.12f, if (isProtected) AppColors.ok else AppColors.warn),
        borderColor = ColorUtils.b(0.3f, if (isProtected) AppColors.ok else AppColors.warn)
    )
    app.main.UiComponents.StyledText(getNetworkLabel(state.networkTypeLabel))
    // The protocol chip appears only when a display name is set.
    state.activeProtocolDisplayName?.let { 
        app.main.UiComponents.StyledText(LocalizedStrings.j(it))
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun VpnStatusCardDetails(
    state: SpeedTestUiState,
    isProtected: Boolean
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Status chips: protection, network type and the active protocol
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            VpnStatusCard(state, isProtected)
        }

        val ipInfo = state.ipInfo

        // The loading message takes priority over the city; a null or blank city shows nothing.
        if (state.ipLoading) {
            app.session2.AppText.StyledText(
                text = LocalizedStrings.l("Loading IP and network details...", "جارٍ تحميل عنوان IP وتفاصيل الشبكة...", "正在加载 IP 和网络详情...", "در حال بارگذاری IP و جزئیات شبکه...", "IP ve ağ ayrıntıları yükleniyor..."),
                color = AppColors.muted
            )
        } else if (!ipInfo?.city.isNullOrBlank()) {
            app.session2.AppText.StyledText(
                text = ipInfo?.city ?: "",
                color = AppColors.text
            )
        }

        // Add IP details if available
        val details = formatDetails(ipInfo)
        // Shown whenever formatDetails returns non-null, even while the IP is still loading.
        details?.let { 
            app.session2.AppText.StyledText(
                text = it,
                color = AppColors.accent
            )
        }
    }
}
