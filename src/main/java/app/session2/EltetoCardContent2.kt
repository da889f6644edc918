/*
 * Draws one of two card bodies in a Compose column: a dedicated-node card or a low-traffic reward
 * card. Each public constructor stores its arguments in the same eight untyped slots, together
 * with a kind code. invoke picks the body from that code. Each body then casts the slots back to
 * the types its constructor stored, so what a slot holds depends on kind. For example, data holds
 * the node or the UI state, and context holds the Instant or the Activity.
 */
package app.session2

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.main.UiComponents
import app.model.DedicatedNode
import app.model.VpnNodeUtils
import app.ui.bridge.AppColors
import app.update.ConnectScreen
import app.update.connectLabel
import app.update.expiryText
import app.update.formatPromo
import app.update.promo
import app.update.promoText
import java.time.Instant

/**
 * Only the two secondary constructors call this one, so kind is only ever 0 or 1. The casts in
 * each body hold only because each kind always receives the same argument order.
 */
internal class EltetoCardContent2 private constructor(
    private val kind: Int,
    private val showAction: Boolean,
    private val onClick: () -> Unit,
    private val label: String?,
    private val data: Any?,
    private val extra: Any?,
    private val context: Any?,
    private val params: Any?,
) {

    /**
     * Kind 1, the traffic card. onAccept becomes onClick, state goes into data, status into extra,
     * activity into context and onDeny into params.
     */
    constructor(showAction: Boolean, state: ConnectUiState, status: RecoveryStatus?, onAccept: () -> Unit, label: String?, activity: Activity, onDeny: (Activity) -> Unit) : this(1, showAction, onAccept, label, state, status, activity, onDeny)
    /**
     * Kind 0, the node card. display becomes onClick (the create button), reason becomes label and
     * node goes into data. now goes into extra (the connect action), calendar into context and
     * draft into params.
     */
    constructor(showAction: Boolean, node: DedicatedNode?, reason: String?, display: () -> Unit, calendar: Instant, draft: DedicatedDraft, now: () -> Unit) : this(0, showAction, display, reason, node, now, calendar, draft)

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Kind 0 selects the node body. Any other value, including 1, falls through to the traffic
        // body.
        when (kind) {
            0 -> DedicatedCardBody()
            else -> TrafficCardBody()
        }
    }

    @Composable
    private fun DedicatedCardBody() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Dns, contentDescription = null, tint = AppColors.accent)
                Text(
                    LocalizedStrings.text("My Dedicated Node", "خادمي المخصص", "我的独享节点", "سرور اختصاصی من", "Özel Sunucum"),
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // A null node means no dedicated node exists yet, and both branches below depend on
            // that.
            val node = data as DedicatedNode?
            if (showAction && node == null) {
                Text(promoText(), color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
            } else if (label != null) {
                Text(
                    formatPromo(label),
                    modifier = Modifier.testTag("elteto.servers.dedicated_card.promo"),
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (node == null) {
                // The create button appears only when there is no node and showAction is false.
                // With showAction true and no node, the card shows only the promo text.
                if (!showAction) {
                    UiComponents.PrimaryButton(
                        LocalizedStrings.text("Create my dedicated node", "إنشاء خادمي المخصص", "创建我的独享节点", "ساخت سرور اختصاصی من", "Özel sunucumu oluştur"),
                        onClick,
                        Modifier.fillMaxWidth().testTag("elteto.servers.dedicated_card.create"),
                    )
                }
            } else {
                val status = node.status
                val statusLabel = promo(status)
                // Status color is picked by the status ordinal
                val statusColor = when (status.ordinal) {
                    // Ordinals 2, 3 and 6 map to success, error and warning, and every other
                    // ordinal maps to secondary. Reordering the enum's constants would therefore
                    // change these colours.
                    2 -> AppColors.success
                    3 -> AppColors.error
                    6 -> AppColors.warning
                    else -> AppColors.textSecondary
                }
                Text(
                    statusLabel,
                    modifier = Modifier.testTag("elteto.servers.dedicated_card.status"),
                    color = statusColor,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // context holds the Instant given to the node constructor as calendar.
                expiryText(node, context as Instant)
                // The connect button appears only for a ready node. It is disabled while the draft
                // is busy, and a tap runs the callback stored in extra.
                if (VpnNodeUtils.isReady(node)) {
                    val request = connectLabel()
                    val enabled = !(params as DedicatedDraft).busy
                    @Suppress("UNCHECKED_CAST")
                    UiComponents.PrimaryButton(
                        request,
                        extra as () -> Unit,
                        Modifier.fillMaxWidth().testTag("elteto.servers.dedicated_card.connect"),
                        enabled,
                    )
                }
            }
        }
    }

    @Composable
    private fun TrafficCardBody() {
        Text(
            LocalizedStrings.text("Running low on traffic", "البيانات أوشكت على النفاد", "流量即将用完", "ترافیک رو به اتمام است", "Trafik azalıyor"),
            color = AppColors.accent,
            style = MaterialTheme.typography.titleMedium,
        )
        // data holds the ConnectUiState given to the traffic constructor.
        val state = data as ConnectUiState
        // The reward error wins over the network notice. When showAction is false, no notice is
        // considered at all.
        var notice = if (showAction) {
            state.rewardStatusError ?: state.networkNotice
        } else {
            null
        }
        val status = extra as RecoveryStatus?
        when (status) {
            RecoveryStatus.COOLDOWN -> ConnectScreen.RewardQuotaNotice(state.rewardQuota, state.rewardQuotaDetail, onClick)
            RecoveryStatus.DAILY_LIMIT, RecoveryStatus.NOT_ELIGIBLE -> ConnectScreen.RewardStatusNotice(status)
            RecoveryStatus.UNAVAILABLE -> Text(
                LocalizedStrings.text(
                    "No free traffic reward is available right now.",
                    "لا توجد مكافأة بيانات مجانية الآن.",
                    "当前没有可领取的免费流量奖励。",
                    "فعلاً پاداش ترافیک رایگان در دسترس نیست.",
                    "Şu anda ücretsiz trafik ödülü yok.",
                ),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
            else -> Text(
                LocalizedStrings.format(
                    "Watch a short ad to get %s.",
                    "شاهد إعلانًا قصيرًا للحصول على %s.",
                    "观看一段广告领取 %s。",
                    "با تماشای یک تبلیغ کوتاه %s دریافت کن.",
                    "%s almak için kısa bir reklam izleyin.",
                    label,
                ),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The notice stays only after a failed ad load or while no reward is available
        if (notice == null || status != RecoveryStatus.LOAD_FAILED && state.rewardAvailable) {
            // Worked cases: status LOAD_FAILED with a notice keeps it. Status READY with
            // rewardAvailable true clears it. With rewardAvailable false the notice stays whatever
            // the status is.
            notice = null
        }
        if (notice != null) {
            Text(notice, color = AppColors.error, style = MaterialTheme.typography.bodySmall)
        }
        // This second switch picks the action. LOAD_FAILED and any status not named here reach the
        // empty branch, so no button is shown.
        when (status) {
            null, RecoveryStatus.IDLE -> UiComponents.PrimaryButton(
                LocalizedStrings.format("Watch ad for %s", "شاهد إعلانًا مقابل %s", "看广告领取 %s", "تماشای تبلیغ برای %s", "%s için reklam izle", label),
                onClick,
                Modifier.fillMaxWidth().testTag("elteto.reward.home_request"),
            )
            // These four statuses show a secondary recheck button that runs the same onClick as
            // the request button.
            RecoveryStatus.COOLDOWN, RecoveryStatus.DAILY_LIMIT, RecoveryStatus.NOT_ELIGIBLE, RecoveryStatus.UNAVAILABLE -> {
                val text = LocalizedStrings.text("Check again", "تحقق مجددًا", "重新检查", "بررسی دوباره", "Tekrar kontrol et")
                UiComponents.SecondaryButton(
                    text = text,
                    onClick = onClick,
                    modifier = Modifier.fillMaxWidth().testTag("elteto.reward.home_recheck"),
                )
            }
            RecoveryStatus.READY -> {
                val text = LocalizedStrings.text("Watch ad", "شاهد الإعلان", "观看广告", "تماشای تبلیغ", "Reklamı izle")
                // For kind 1, context holds the Activity and params holds the onDeny callback.
                val activity = context as Activity
                @Suppress("UNCHECKED_CAST")
                val onDeny = params as (Activity) -> Unit
                // The wrapped lambda is remembered against activity and onDeny. It is rebuilt only
                // when one of them changes, so the button gets the same onClick on every
                // recomposition.
                val onWatch = remember(activity, onDeny) { { onDeny(activity) } }
                UiComponents.PrimaryButton(
                    text,
                    onWatch,
                    Modifier.fillMaxWidth().testTag("elteto.reward.home_watch"),
                )
            }
            // The loading, showing and verifying statuses show a waiting label instead of a
            // button.
            RecoveryStatus.LOADING, RecoveryStatus.SHOWING, RecoveryStatus.VERIFYING -> ConnectScreen.WaitingLabel(
                LocalizedStrings.text("Please wait...", "يرجى الانتظار...", "请稍候...", "لطفاً صبر کنید...", "Lütfen bekleyin..."),
                null,
                false,
                false,
            )
            else -> {}
        }
    }
}
