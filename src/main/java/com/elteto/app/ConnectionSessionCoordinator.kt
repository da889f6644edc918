package com.elteto.app

import com.elteto.core.model.DisconnectReason
import com.elteto.core.vpn.api.ConnectionRecoveryExecution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * attempted both picks the plural form and fills %s. Arabic has five forms. ONE and TWO contain no
 * %s, so for 1 or 2 attempts the number is spelled out, not shown. Chinese, Persian and Turkish
 * each use one form. English uses the singular only when pluralCategory returns ONE, e.g. 1 →
 * "route", 3 → "routes".
 */
fun automaticSelectionFailedCopy(appLanguage: AppLanguage, attempted: Int): String {
    val category = pluralCategory(appLanguage, attempted)
    return appLocalizedTemplate(
        appLanguage,
        if (category == PluralCategory.ONE) "Automatically tried %s route. Your network is unstable." else "Automatically tried %s routes. Your network is unstable.",
        when (category) {
            PluralCategory.ONE -> "تمت تجربة مسار واحد تلقائيًا. شبكتك غير مستقرة."
            PluralCategory.TWO -> "تمت تجربة مسارين تلقائيًا. شبكتك غير مستقرة."
            PluralCategory.FEW -> "تمت تجربة %s مسارات تلقائيًا. شبكتك غير مستقرة."
            PluralCategory.MANY -> "تمت تجربة %s مسارًا تلقائيًا. شبكتك غير مستقرة."
            else -> "تمت تجربة %s مسار تلقائيًا. شبكتك غير مستقرة."
        },
        "已自动尝试 %s 条线路，当前网络不稳定。",
        "%s مسیر به\u200cطور خودکار امتحان شد. شبکه شما ناپایدار است.",
        "%s rota otomatik olarak denendi. Ağınız kararsız.",
        attempted.toString(),
    )
}

internal val SERVICE_RETRY_NOTICE_CODES = setOf("N3", "T1")
internal val RESIDUAL_ACTIVE_PERSISTED_STATES = setOf("connecting", "connected", "reconnecting")
private const val SAME_TUNNEL_RECOVERY_PROBE_INTERVAL_MILLIS = 5_000L
private const val RESIDUAL_CHECK_THROTTLE_MILLIS = 10_000L
private const val RESIDUAL_SETTLE_MILLIS = 1_000L
private const val DEVICE_NETWORK_SETTLE_MILLIS = 5_000L
private const val REWARD_SUPPRESSION_MILLIS = 600_000L
private const val DEVICE_NETWORK_REPROBES = 2
private const val STALL_CONFIRM_SAMPLE_GRACE_MILLIS = 3_000L
private const val AUTOMATIC_STALL_PROBE_MARGIN_MILLIS = 1_000L
private const val NODE_CONFIG_REQUEST_TIMEOUT_MS = 15_000L
private const val REAPPLY_TUNNEL_GONE_TIMEOUT_MS = 5_000L
private const val REAPPLY_TUNNEL_GONE_POLL_MS = 100L
private const val CONNECTED_CONFIRM_TIMEOUT_MILLIS = 3_000L
private const val CONNECTED_CONFIRM_STALE_MILLIS = 30_000L
private const val CONNECT_TUNNEL_READY_TIMEOUT_MILLIS = 15_000L
private const val CONNECT_TUNNEL_READY_POLL_MILLIS = 250L
internal val SYSTEM_REVOKE_OVERRIDABLE_REASONS = setOf(
    DisconnectReason.OTHER,
    DisconnectReason.PROBE_FAILED,
    DisconnectReason.STALLED,
    DisconnectReason.NETWORK_CHANGED,
    DisconnectReason.AUTO_SWITCH,
)

/**
 * Owns the Home connection session: connect and disconnect, the backend connection report, the
 * post-connect checks, stall and traffic watching, and the state the Home screen shows.
 * AppContainer builds one per process over its [HomeDependencies]; [scope] outlives the screen.
 */
class ConnectionSessionCoordinator(
    val dependencies: HomeDependencies,
    internal val scope: CoroutineScope,
) {
    internal val mutableUiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = mutableUiState.asStateFlow()

    private val mutableSessionStopFailedNotice = MutableStateFlow(false)
    val sessionStopFailedNotice: StateFlow<Boolean> = mutableSessionStopFailedNotice.asStateFlow()

    fun quickConnect(requestPermission: Boolean) {
    }

    fun disconnect() {
    }

    fun dismissSessionStopFailedNotice() {
        mutableSessionStopFailedNotice.value = false
    }

    fun onSessionStopFailedAcknowledged() {
        dismissSessionStopFailedNotice()
    }

    suspend fun onForegroundOrPageEntered(reason: String) {
    }

    fun onDirectPurchaseFlowStateChanged(active: Boolean) {
    }

    fun onReactivationFlowStateChanged(active: Boolean) {
    }

    internal suspend fun recoverConnection(
        execution: ConnectionRecoveryExecution,
        markFailed: () -> Unit,
        reason: Int,
    ): BackgroundRecoveryResult = BackgroundRecoveryResult.STOP

    suspend fun stopBackgroundRecovery(execution: Long, userInitiated: Boolean): Boolean = true

    suspend fun stopForSessionInvalidation() {
    }

    fun completeSessionInvalidation() {
    }

    suspend fun failSessionInvalidation() {
    }
}
