/*
 * Compose UI for the boost status screen and its text helpers. BoostStatusScreen draws nothing
 * when the primary grant is NoGrant. Otherwise it finds the hosting Activity, keeps a tick effect
 * running while a grant has a countdown, and hands all state and callbacks to BoostContent inside
 * a full-size surface. The remaining functions format minute and clock durations, map SpeedState
 * values to localized messages, and look up a server group name for a node id.
 */
package app.update

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import app.main.UiComponents
import app.model.ActiveGrant
import app.model.AvailableGrant
import app.model.GroupedServer
import app.model.NoGrant
import app.model.VpnState
import app.session2.BoostContent
import app.session2.BoostUiModel
import app.session2.Localization
import app.session2.PeriodicInvoker
import app.session2.SpeedState
import app.ui.Callback
import app.ui.theme.AppColors
import app.ui.theme.AppText
import app.ui.theme.LocalAppColors

@Composable
fun BoostStatusScreen(
    model: BoostUiModel,
    vpnState: VpnState,
    remainingMillis: Long?,
    statusText: String?,
    onPrimaryAction: () -> Unit,
    onWatchAd: Callback,
    onOpenVip: () -> Unit,
    onTick: () -> Unit,
    onAcknowledge: () -> Unit
) {
    val status = model.status
    if (status.primary == NoGrant) return

    // Unwraps ContextWrapper layers until an Activity is found; yields null if the chain ends on a
    // non-Activity context.
    val activity = LocalContext.current.let { c ->
        var ctx = c
        while (ctx is ContextWrapper) {
            if (ctx is Activity) break
            ctx = ctx.baseContext
        }
        ctx as? Activity
    }

    // An available grant gets a tick only while it reports remaining millis, an active grant
    // always does, and any other primary gets none.
    val activeGrantId = when (val p = status.primary) {
        is AvailableGrant -> if (p.availableRemainingMillis != null) p.grantId else null
        is ActiveGrant -> p.grantId
        else -> null
    }
    // When the id becomes null this block leaves composition, so Compose cancels the running
    // effect.
    if (activeGrantId != null) {
        // The tick effect restarts whenever the grant id changes.
        val latestTick = remember(onTick) { PeriodicInvoker(onTick) }
        LaunchedEffect(activeGrantId, latestTick) { latestTick.run() }
    }

    UiComponents.ContentSurface(
        modifier = Modifier.fillMaxSize().testTag("elteto.boost.status")
    ) {
        BoostContent(
            status = status,
            model = model,
            onPrimaryAction = onPrimaryAction,
            activity = activity,
            onWatchAd = onWatchAd,
            onOpenVip = onOpenVip,
            vpnState = vpnState,
            remainingMillis = remainingMillis,
            statusText = statusText,
            onAcknowledge = onAcknowledge
        )
    }
}

/**
 * Takes its color from AppColors and its text style from the composition's LocalAppColors.
 */
@Composable
fun StatusLabel(text: String) {
    val colors = LocalAppColors.current;
    AppText(text, color = AppColors.labelText, style = colors.labelStyle)
}

@Composable
fun Caption(text: String) {
    val colors = LocalAppColors.current;
    AppText(text, color = AppColors.captionText, style = colors.captionStyle)
}

/**
 * Rounds up to whole minutes: 61 gives 2 and 60 gives 1, while null, zero or negative input gives
 * null.
 */
fun toMinutesCeil(seconds: Long?): Long? {
    if (seconds == null || seconds <= 0L) return null
    return (seconds + 59) / 60
}

/**
 * Rounds up to whole seconds and clamps negatives to zero, so 1001 gives 00:02 and 3600000 gives
 * 1:00:00; hours appear only when nonzero and are not padded.
 */
fun formatDuration(ms: Long): String {
    val totalSeconds = (if (ms < 0L) 0L else ms + 999L) / 1000L
    val h = totalSeconds / 3600
    val m = (totalSeconds % 3600) / 60
    val s = totalSeconds % 60
    return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
}

/**
 * Returns null for a null state; UNAVAILABLE and AUTO_SELECTING share one message, and each other
 * state has its own text in five languages chosen through Localization.
 */
@Composable
fun stateMessage(state: SpeedState?): String? {
    return when (state) {
        null -> null
        SpeedState.UNAVAILABLE, SpeedState.AUTO_SELECTING -> Localization.localizedText(
            en = "High speed is temporarily unavailable. Try again later.",
            ar = "السرعة العالية غير متاحة مؤقتًا. حاول لاحقًا.",
            zh = "暂时无法提供高速，稍后再试",
            fa = "سرعت بالا موقتاً در دسترس نیست. بعداً دوباره تلاش کن.",
            tr = "Yüksek hız geçici olarak kullanılamıyor. Daha sonra deneyin."
        )
        SpeedState.STARTING_ENGINE -> Localization.localizedText(
            en = "Starting now will start the timer.",
            ar = "البدء الآن سيبدأ المؤقت.",
            zh = "本次启用将开始计时",
            fa = "شروع الان، زمان\u200cسنج را شروع می\u200cکند.",
            tr = "Şimdi başlatmak zamanlayıcıyı başlatır."
        )
        SpeedState.FAILED -> Localization.localizedText(
            en = "High speed could not start. Try again.",
            ar = "تعذر بدء السرعة العالية. حاول مرة أخرى.",
            zh = "高速未能启用，可重试",
            fa = "سرعت بالا آغاز نشد. دوباره تلاش کنید.",
            tr = "Yüksek hız başlatılamadı. Tekrar deneyin."
        )
        SpeedState.PREEMPTED -> Localization.localizedText(
            en = "Connection ended. Tap Quick Connect to continue.",
            ar = "انتهى الاتصال. اضغط الاتصال السريع للمتابعة.",
            zh = "连接已断开，可点快速连接继续",
            fa = "اتصال قطع شد. برای ادامه اتصال سریع را بزن.",
            tr = "Bağlantı kesildi. Devam etmek için Hızlı Bağlan'a dokunun."
        )
        SpeedState.BACKEND_UNAVAILABLE -> Localization.localizedText(
            en = "High speed is now in use on another device.",
            ar = "السرعة العالية قيد الاستخدام على جهاز آخر.",
            zh = "高速已在另一台设备使用",
            fa = "سرعت بالا اکنون روی دستگاه دیگری استفاده می\u200cشود.",
            tr = "Yüksek hız şu anda başka bir cihazda kullanılıyor."
        )
        SpeedState.NODE_START_FAILED -> Localization.localizedText(
            en = "Could not reach the high speed server. Try again or pick another.",
            ar = "تعذر الوصول إلى خادم السرعة العالية. حاول مجدد\u064bا أو اختر آخر.",
            zh = "连接高速节点失败，可重试",
            fa = "اتصال به سرور سرعت بالا ممکن نشد. دوباره تلاش کن یا سرور دیگری انتخاب کن.",
            tr = "Yüksek hız sunucusuna ulaşılamadı. Tekrar deneyin veya başka birini seçin."
        )
    }
}

/**
 * Returns the name of the first group holding a protocol with the given node id, or null when the
 * id is blank, nothing matches, the name is blank, or the name equals the id itself.
 */
fun findAlternateServer(currentNodeId: String?, servers: List<GroupedServer>): String? {
    if (currentNodeId.isNullOrBlank()) return null
    val alt = servers.firstOrNull { g -> g.protocols.any { it.nodeId == currentNodeId } }
    val name = alt?.name
    return if (!name.isNullOrBlank() && name != currentNodeId) name else null
}
