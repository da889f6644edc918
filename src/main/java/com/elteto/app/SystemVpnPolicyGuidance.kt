/*
 * Decides whether to show a dialog saying that Android's always-on VPN or "block connections
 * without VPN" setting stopped the connection, and shows it. A LaunchedEffect keyed on the VPN
 * state records the system policy pair while connected, with first meaning always-on and second
 * meaning lockdown. When the connection leaves Connected, the effect merges that snapshot with the
 * current policy to set visibility. Visibility and the snapshot are file-level values shared by
 * every caller, and trafficPaywallDialogAllowed reads the visibility. Both dialog actions hide it,
 * clear the snapshot and call consumeGuidanceSnapshot.
 */
package com.elteto.app

import android.content.Intent
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.vpn.runtime.singbox.SystemVpnPolicyState
import com.elteto.core.vpn.runtime.singbox.isRecoveryLimitBlocked
import kotlinx.coroutines.delay

/**
 * Policy pair recorded while Connected; null before any connection and after either dialog action.
 */
private var systemVpnPolicyWhileConnected: Pair<Boolean, Boolean>? = null
/**
 * Compose state, so writes from the effect or the dialog callbacks recompose
 * SystemVpnPolicyGuidance.
 */
private var systemVpnGuidanceVisible by mutableStateOf(false)

/**
 * Failures caused by the recovery limit are excluded. For example, Disconnected with alwaysOn
 * false and lockdown true gives true, and Connected gives false whatever the flags.
 */
internal fun systemVpnGuidanceRequired(
    state: VpnConnectionState,
    alwaysOn: Boolean,
    lockdown: Boolean,
): Boolean = (
    state == VpnConnectionState.Disconnecting ||
        state == VpnConnectionState.Disconnected ||
        (state is VpnConnectionState.Failed && !isRecoveryLimitBlocked(state))
    ) &&
    (alwaysOn || lockdown)

internal fun systemVpnGuidancePolicy(
    current: Pair<Boolean, Boolean>,
    observedWhileConnected: Pair<Boolean, Boolean>?,
): Pair<Boolean, Boolean> {
    // Comparing with true turns a null snapshot into false, so current passes through unchanged.
    // Current (false, true) with observed (true, false) gives (true, true).
    val observedAlwaysOn = observedWhileConnected?.first == true
    val observedLockdown = observedWhileConnected?.second == true
    return Pair(
        first = current.first || observedAlwaysOn,
        second = current.second || observedLockdown,
    )
}

/**
 * Reports false while the guidance dialog is visible; the default reads the shared flag.
 */
internal fun trafficPaywallDialogAllowed(
    guidanceVisible: Boolean = systemVpnGuidanceVisible,
): Boolean = !guidanceVisible

@Composable
fun SystemVpnPolicyGuidance(vpnState: VpnConnectionState) {
    val context = LocalContext.current
    // The effect restarts on each state change and cancels a pending delay from an earlier
    // Connected run.
    LaunchedEffect(vpnState) {
        val currentPolicy = SystemVpnPolicyState.guidancePolicy(context)
        if (vpnState is VpnConnectionState.Connected) {
            systemVpnPolicyWhileConnected = currentPolicy
            systemVpnGuidanceVisible = false
            // The policy is read again after three seconds so the snapshot reflects it. If the
            // state changes sooner, the coroutine is cancelled and the first reading stays.
            delay(3_000)
            systemVpnPolicyWhileConnected = SystemVpnPolicyState.guidancePolicy(context)
        } else {
            // On a recovery-limit failure the current policy is folded into the snapshot and the
            // dialog stays hidden. The merged snapshot is kept for the next state change.
            if (isRecoveryLimitBlocked(vpnState)) {
                systemVpnPolicyWhileConnected = systemVpnGuidancePolicy(
                    current = currentPolicy,
                    observedWhileConnected = systemVpnPolicyWhileConnected,
                )
                systemVpnGuidanceVisible = false
                return@LaunchedEffect
            }
            // A flag counts as set if it is set now or was seen while connected.
            val latestPolicy = systemVpnGuidancePolicy(
                current = currentPolicy,
                observedWhileConnected = systemVpnPolicyWhileConnected,
            )
            systemVpnGuidanceVisible = systemVpnGuidanceRequired(
                state = vpnState,
                alwaysOn = latestPolicy.first,
                lockdown = latestPolicy.second,
            )
        }
    }

    if (!systemVpnGuidanceVisible) return
    SystemVpnPolicyGuidanceDialog(
        onDismiss = {
            systemVpnGuidanceVisible = false
            systemVpnPolicyWhileConnected = null
            SystemVpnPolicyState.consumeGuidanceSnapshot(context)
        },
        onOpenSettings = {
            systemVpnGuidanceVisible = false
            systemVpnPolicyWhileConnected = null
            SystemVpnPolicyState.consumeGuidanceSnapshot(context)
            runCatching {
                // If starting the VPN settings screen throws, the general settings screen is
                // opened instead.
                context.startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
            }.onFailure {
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        },
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SystemVpnPolicyGuidanceDialog(
    onDismiss: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Setting testTagsAsResourceId lets UI automation find the dialog and its settings button by
    // their test tags.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.semantics { testTagsAsResourceId = true }
            .testTag("elteto.system_vpn.guidance"),
        title = { Text(systemVpnGuidanceTitle) },
        text = { Text(systemVpnGuidanceBody) },
        confirmButton = {
            TextButton(
                onClick = onOpenSettings,
                modifier = Modifier.testTag("elteto.system_vpn.settings"),
            ) {
                Text(systemVpnGuidanceAction)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(systemVpnGuidanceDismiss)
            }
        },
    )
}

/**
 * Text is resolved during composition through localizedString, which receives one translation per
 * supported language.
 */
private val systemVpnGuidanceTitle: String
    @Composable get() = localizedString(
        "Android VPN settings stopped the connection",
        "أوقفت إعدادات VPN في Android الاتصال",
        "Android VPN 设置中断了连接",
        "تنظیمات VPN اندروید اتصال را قطع کرد",
        "Android VPN ayarları bağlantıyı durdurdu",
    )

private val systemVpnGuidanceBody: String
    @Composable get() = localizedString(
        "Always-on VPN or \"Block connections without VPN\" is set for another app or was changed. Open Android VPN settings to check it, then connect again.",
        "تم ضبط VPN دائم التشغيل أو \"حظر الاتصالات دون VPN\" لتطبيق آخر أو تم تغييره. افتح إعدادات VPN في Android للتحقق منه، ثم اتصل مرة أخرى.",
        "始终开启 VPN 或“屏蔽未使用 VPN 的连接”已设置给其他应用或已被更改。请打开 Android VPN 设置检查，然后重新连接。",
        "VPN همیشه‌روشن یا «مسدود کردن اتصال‌های بدون VPN» برای برنامه دیگری تنظیم شده یا تغییر کرده است. تنظیمات VPN اندروید را باز کن و بررسی کن، سپس دوباره وصل شو.",
        "Her zaman açık VPN veya \"VPN olmadan bağlantıları engelle\" başka bir uygulama için ayarlı ya da değiştirildi. Android VPN ayarlarını açıp kontrol edin, sonra yeniden bağlanın.",
    )

private val systemVpnGuidanceAction: String
    @Composable get() = localizedString("Open VPN settings", "فتح إعدادات VPN", "打开 VPN 设置", "باز کردن تنظیمات VPN", "VPN ayarlarını aç")

private val systemVpnGuidanceDismiss: String
    @Composable get() = localizedString("Later", "لاحقًا", "稍后", "بعداً", "Daha Sonra")
