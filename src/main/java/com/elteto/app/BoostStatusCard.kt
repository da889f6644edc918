/*
 * Renders the home-screen boost card from a BoostUiModel by choosing one layout for each
 * BoostHomePrimary variant, then adding queue, reward-confirmation, ad-phase and message lines
 * below it, whatever the variant. Plain top-level helpers compute the shown values: countdown
 * text, minute and hour rounding, the near-expiry warning, the disconnect check and the server
 * name lookup. The card keeps no clock of its own. While boostCountdownGrantId yields an id, a
 * keyed LaunchedEffect calls onTick once a second, and the caller is expected to supply a fresh
 * model with new remaining times. Ad outcome phases start boostAcknowledgeDelay(onAcknowledge) so
 * the caller can clear them, and every visible string is picked from five language variants.
 */
package com.elteto.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoCard
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.designsystem.EltetoSecondaryButton
import com.elteto.core.model.BoostHomePrimary
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Walks the ContextWrapper.baseContext chain until it reaches an Activity. It returns null when it
 * meets a context that is neither an Activity nor a wrapper, or when a wrapper's base is null.
 */
private fun findBoostActivity(context: Context): Activity? {
    var current = context
    while (current !is Activity) {
        current = (current as? ContextWrapper)?.baseContext ?: return null
    }
    return current
}

fun formatBoostCountdown(remainingMillis: Long): String {
    // Rounds up to whole seconds so the display never reads zero while time remains. For example,
    // 1 ms gives 1 s, 1001 ms gives 2 s, and negative input is clamped to 0, which gives "00:00".
    val totalSeconds = ((remainingMillis.coerceAtLeast(0) + 999) / 1000)
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    // The hours field appears only from one hour up and is not padded. For example, 3_725_000 ms
    // gives 3725 s, which prints as "1:02:05", and 59_999 ms prints as "01:00".
    return if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}

/**
 * Converts seconds to whole minutes, rounding up: 60 gives 1, 61 gives 2. Null, zero or negative
 * input returns null, so callers fall back to their text without a number.
 */
fun boostMinutes(durationSec: Long?): Long? =
    durationSec?.takeIf { it > 0L }?.let { (it + 59L) / 60L }

fun availableBoostExpiryWarning(primary: BoostHomePrimary.Available, locale: Locale): String? {
    // A warning is produced only when the start window is known and between 0 and 3_600_000 ms
    // inclusive. A null, negative or larger value returns null, and the Available title then uses
    // its normal text.
    val remaining = primary.availableRemainingMillis?.takeIf { it in 0..3_600_000L } ?: return null
    // Formats with the passed locale, using the template that matches the language taken from that
    // locale. The minutes are rounded up: 90_001 ms gives 2, 3_600_000 ms gives 60, and exactly 0
    // ms gives 0.
    return String.format(
        locale,
        appLocalizedString(
            localeToAppLanguage(locale),
            "High speed expires in %d minutes. Start now.",
            "تنتهي صلاحية السرعة العالية خلال %d دقيقة. ابدأ الآن.",
            "高速将在 %d 分钟后失效，立即启用",
            "سرعت بالا تا %d دقیقه دیگر منقضی می‌شود. اکنون شروع کن.",
            "Yüksek hız %d dakika içinde sona erecek. Şimdi başlat."
        ),
        (remaining + 59_999L) / 60_000L
    )
}

/**
 * Returns the id that keys the one-second ticker. Active always has one; Available has one only
 * while its start window is known; every other variant returns null, so no ticker runs. A
 * different id restarts the ticker.
 */
fun boostCountdownGrantId(primary: BoostHomePrimary): String? = when (primary) {
    is BoostHomePrimary.Active -> primary.grantId
    is BoostHomePrimary.Available ->
        primary.grantId.takeIf { primary.availableRemainingMillis != null }
    else -> null
}

fun activeBoostIsDisconnected(
    primary: BoostHomePrimary,
    vpnState: VpnConnectionState,
    boostConnectionGeneration: Long?
): Boolean {
    // Only an Active boost can count as disconnected; every other variant returns false.
    if (primary !is BoostHomePrimary.Active) return false
    val connected = vpnState as? VpnConnectionState.Connected
    // Because && binds tighter than ||, the result is true when the VPN is not Connected, or no
    // connection generation is recorded, or both node ids are known and differ. If the boost has
    // no nodeId, any Connected node with a generation counts as connected.
    return connected == null ||
        boostConnectionGeneration == null ||
        primary.nodeId != null && connected.nodeId != primary.nodeId
}

/**
 * A null or blank id returns null without searching the servers.
 */
fun boostActiveNodeName(nodeId: String?, servers: List<GroupedServer>): String? {
    if (nodeId.isNullOrBlank()) return null
    // Takes the first server that has any protocol with this nodeId; when two servers share the
    // id, list order decides.
    val name = servers.firstOrNull { server ->
        server.protocols.any { it.nodeId == nodeId }
    }?.name
    // A blank name, or a name equal to the raw nodeId, returns null, so the card shows no line
    // rather than the id.
    return name?.takeIf { it.isNotBlank() && it != nodeId }
}

@Composable
internal fun BoostStatusCard(
    model: BoostUiModel,
    vpnState: VpnConnectionState,
    boostConnectionGeneration: Long?,
    activeNodeName: String?,
    onPrimaryAction: () -> Unit,
    onWatchAd: (Activity) -> Unit,
    onOpenVip: () -> Unit,
    onTick: () -> Unit,
    onAcknowledge: () -> Unit
) {
    val status = model.status
    // A hidden status composes nothing, and so starts no ticker or acknowledge effect.
    if (!status.visible) return
    // Resolve the host activity by unwrapping the composition's context.
    val context = LocalContext.current
    // The result may be null; the watch-ad button then stays disabled and its click does nothing.
    val activity = findBoostActivity(context)
    val grantId = boostCountdownGrantId(status.primary)
    // When grantId becomes null, the effect leaves composition and its coroutine is cancelled,
    // which is the only way the endless loop below ends.
    if (grantId != null) {
        LaunchedEffect(grantId) {
            while (true) {
                // Waits before the first tick, so the first onTick comes one second after the
                // effect starts or restarts.
                delay(1_000L)
                onTick()
            }
        }
    }

    EltetoCard(modifier = Modifier.fillMaxWidth().testTag("elteto.boost.status")) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            when (val primary = status.primary) {
                // Hidden shows no variant content, but the queue, confirmation, ad-phase and
                // message lines below still render.
                BoostHomePrimary.Hidden -> Unit
                is BoostHomePrimary.FirstExperience -> {
                    // A missing or non-positive duration gives null here, which selects the title
                    // without a number.
                    val minutes = boostMinutes(primary.durationSec)
                    Title(
                        minutes?.let {
                            localizedTemplate(
                                "Try %d minutes of high speed free",
                                "جرّب %d دقيقة من السرعة العالية مجانًا",
                                "免费体验 %d 分钟高速",
                                "%d دقیقه سرعت بالا را رایگان امتحان کن",
                                "%d dakika yüksek hızı ücretsiz dene",
                                it
                            )
                        } ?: localizedString(
                            "Try high speed free",
                            "جرّب السرعة العالية مجانًا",
                            "免费体验高速",
                            "سرعت بالا را رایگان امتحان کن",
                            "Yüksek hızı ücretsiz dene"
                        )
                    )
                    // Disabled while model.activating is true, so the action cannot be sent again
                    // before the current activation settles.
                    EltetoPrimaryButton(
                        text = localizedString("Claim", "احصل عليها", "领取", "دریافت", "Al"),
                        onClick = onPrimaryAction,
                        enabled = !model.activating,
                        modifier = Modifier.fillMaxWidth().testTag("elteto.boost.claim")
                    )
                }
                is BoostHomePrimary.Available -> {
                    val expiryWarning = availableBoostExpiryWarning(primary, currentAppLocale())
                    // Title priority: the expiry warning when one hour or less is left, then the
                    // duration in minutes, then the plain "ready" text.
                    Title(
                        expiryWarning ?: boostMinutes(primary.durationSec)?.let {
                            localizedTemplate(
                                "High speed ready: %d minutes",
                                "السرعة العالية جاهزة: %d دقيقة",
                                "高速已就绪，剩余 %d 分钟",
                                "سرعت بالا آماده است: %d دقیقه",
                                "Yüksek hız hazır: %d dakika",
                                it
                            )
                        } ?: localizedString(
                            "High speed ready",
                            "السرعة العالية جاهزة",
                            "高速已就绪",
                            "سرعت بالا آماده است",
                            "Yüksek hız hazır"
                        )
                    )
                    // The hours hint shows only when there is no warning. In that case the
                    // remaining time is null, negative or above one hour.
                    if (expiryWarning == null) {
                        primary.availableRemainingMillis?.let { remaining ->
                            Body(
                                localizedTemplate(
                                    "Start within %d hours",
                                    "ابدأ خلال %d ساعة",
                                    "%d 小时内启用",
                                    "ظرف %d ساعت شروع کن",
                                    "%d saat içinde başlat",
                                    ((remaining + 3_599_999L) / 3_600_000L).coerceAtLeast(1L)
                                )
                            )
                        }
                    }
                    EltetoPrimaryButton(
                        text = localizedString(
                            "Start now", "ابدأ الآن", "立即启用", "همین حالا شروع کن", "Şimdi başlat"
                        ),
                        onClick = onPrimaryAction,
                        enabled = !model.activating,
                        modifier = Modifier.fillMaxWidth().testTag("elteto.boost.activate")
                    )
                }
                is BoostHomePrimary.Active -> {
                    // Computed once and reused for both the title choice and the button label
                    // below.
                    val disconnected = activeBoostIsDisconnected(primary, vpnState, boostConnectionGeneration)
                    if (disconnected) {
                        Title(
                            localizedString(
                                "High speed active, disconnected",
                                "السرعة العالية فعالة، الاتصال منقطع",
                                "高速中，未连接",
                                "سرعت بالا فعال است، اتصال برقرار نیست",
                                "Yüksek hız etkin, bağlantı yok"
                            )
                        )
                        // While disconnected, the countdown moves from the title to a body line
                        // under the disconnected title.
                        Body(
                            localizedTemplate(
                                "Time remaining %s",
                                "الوقت المتبقي %s",
                                "剩余 %s",
                                "زمان باقی‌مانده %s",
                                "Kalan süre %s",
                                formatBoostCountdown(primary.remainingMillis)
                            )
                        )
                        // Show node-unavailable feedback when the connection has failed.
                        if (vpnState is VpnConnectionState.Failed) {
                            // Shown only when the VPN state is Failed; any other non-connected
                            // state shows just the title and the countdown.
                            Body(boostMessageText(BoostMessage.NODE_UNAVAILABLE).orEmpty())
                        }
                    } else {
                        Title(
                            localizedTemplate(
                                "High speed %s",
                                "سرعة عالية %s",
                                "高速中 %s",
                                "سرعت بالا %s",
                                "Yüksek hız %s",
                                formatBoostCountdown(primary.remainingMillis)
                            )
                        )
                        // The server name appears only while connected, and only when
                        // boostActiveNodeName found a usable name.
                        activeNodeName?.let { Body(it) }
                    }
                    // Reconnect and switch share onPrimaryAction and the same test tag; only the
                    // label shows which case applies.
                    EltetoSecondaryButton(
                        text = if (disconnected) localizedString(
                            "Reconnect",
                            "إعادة الاتصال",
                            "重新连接",
                            "اتصال دوباره",
                            "Yeniden bağlan"
                        ) else localizedString(
                            "Switch high-speed server",
                            "تبديل خادم السرعة العالية",
                            "换高速节点",
                            "تغییر سرور سرعت بالا",
                            "Yüksek hız sunucusunu değiştir"
                        ),
                        onClick = onPrimaryAction,
                        enabled = !model.activating,
                        modifier = Modifier.fillMaxWidth().testTag("elteto.boost.reconnect")
                    )
                }
                is BoostHomePrimary.AdAvailable -> {
                    Title(
                        boostMinutes(primary.durationSec)?.let {
                            localizedTemplate(
                                "Watch an ad for %d minutes of high speed",
                                "شاهد إعلانًا للحصول على %d دقيقة من السرعة العالية",
                                "看广告获得 %d 分钟高速",
                                "با دیدن تبلیغ %d دقیقه سرعت بالا بگیر",
                                "%d dakika yüksek hız için reklam izle",
                                it
                            )
                        } ?: localizedString(
                            "Watch an ad for high speed",
                            "شاهد إعلانًا للسرعة العالية",
                            "看广告获得高速",
                            "برای سرعت بالا تبلیغ ببین",
                            "Yüksek hız için reklam izle"
                        )
                    )
                    // The daily count line is shown only when the server supplied one; zero still
                    // prints.
                    primary.remaining?.let {
                        Body(
                            localizedTemplate(
                                "%d left today", "متبقٍ اليوم: %d", "今日剩 %d 次", "امروز %d بار باقی است", "Bugün %d kaldı", it
                            )
                        )
                    }
                    Body(
                        localizedString(
                            "You will watch a short ad first; the reward is confirmed by the server.",
                            "ستشاهد إعلانًا قصيرًا أولًا، ويؤكد الخادم المكافأة.",
                            "先观看一段广告，奖励以服务器确认为准。",
                            "ابتدا یک تبلیغ کوتاه می‌بینی؛ پاداش را سرور تأیید می‌کند.",
                            "Önce kısa bir reklam izlersiniz; ödülü sunucu onaylar."
                        )
                    )
                    // The click checks for a null activity again, so it does nothing without one.
                    // The button is also disabled during PREPARING, PLAYING and CONFIRMING.
                    // CONFIRMING_BACKGROUND is not in that set, so the button becomes usable again
                    // while a confirmation runs in the background.
                    EltetoPrimaryButton(
                        text = localizedString(
                            "Watch ad", "شاهد الإعلان", "看广告", "دیدن تبلیغ", "Reklam izle"
                        ),
                        onClick = { activity?.let(onWatchAd) },
                        enabled = activity != null && model.adPhase !in setOf(
                            BoostAdPhase.PREPARING, BoostAdPhase.PLAYING, BoostAdPhase.CONFIRMING
                        ),
                        modifier = Modifier.fillMaxWidth().testTag("elteto.boost.watch_ad")
                    )
                }
                is BoostHomePrimary.AdUnavailable -> {
                    // Reasons are matched as exact strings; any other or unknown reason falls
                    // through to the generic message.
                    Title(
                        when (primary.reason) {
                            "boost_daily_limit_reached" -> localizedString(
                                "Today's high speed is used up. Come back tomorrow.",
                                "انتهت السرعة العالية لليوم. عد غدًا.",
                                "今日高速次数已用完，明天再来",
                                "سرعت بالای امروز تمام شد. فردا برگردید.",
                                "Bugünkü yüksek hız bitti. Yarın tekrar gelin."
                            )
                            "boost_ad_cooldown" -> localizedString(
                                "More high speed will be available shortly.",
                                "ستتوفر سرعة عالية إضافية قريبًا.",
                                "稍后可再获得高速",
                                "به‌زودی سرعت بالای بیشتری در دسترس خواهد بود.",
                                "Kısa süre sonra daha fazla yüksek hız alabilirsiniz."
                            )
                            else -> localizedString(
                                "High speed is not available right now.",
                                "السرعة العالية غير متاحة الآن.",
                                "暂时无法获得高速",
                                "سرعت بالا فعلاً در دسترس نیست.",
                                "Yüksek hız şu anda kullanılamıyor."
                            )
                        }
                    )
                    // This button has no enabled flag, so it stays active even while an activation
                    // is in progress.
                    EltetoSecondaryButton(
                        text = localizedString("View VIP", "عرض VIP", "查看 VIP", "دیدن VIP", "VIP'i gör"),
                        onClick = onOpenVip,
                        modifier = Modifier.fillMaxWidth().testTag("elteto.boost.view_vip")
                    )
                }
            }
            // Shown for every variant, including Hidden, whenever at least one boost is queued.
            if (status.queuedCount > 0) {
                Body(
                    localizedTemplate(
                        "%d queued", "%d في الانتظار", "已排队 %d 次", "%d در صف", "%d sırada", status.queuedCount
                    )
                )
            }
            // This appears both for a pending ad session reported in the status and for the
            // background confirmation phase, which adPhaseText leaves without text.
            if (status.pendingAdSession || model.adPhase == BoostAdPhase.CONFIRMING_BACKGROUND) {
                Body(
                    localizedString(
                        "Confirming your reward. You can keep using the free servers.",
                        "جارٍ تأكيد مكافأتك. يمكنك متابعة استخدام الخوادم المجانية.",
                        "奖励确认中，可先免费使用",
                        "در حال تأیید پاداش. می‌توانی از سرورهای رایگان استفاده کنی.",
                        "Ödülünüz onaylanıyor. Ücretsiz sunucuları kullanmaya devam edebilirsiniz."
                    )
                )
            }
            adPhaseText(model.adPhase)?.let { text ->
                Body(text)
                // Auto-dismiss these outcome messages after a short delay.
                if (model.adPhase in setOf(
                        BoostAdPhase.GRANTED_AVAILABLE, BoostAdPhase.GRANTED_QUEUED,
                        BoostAdPhase.NOT_COMPLETED, BoostAdPhase.UNAVAILABLE
                    )
                ) {
                    // Keyed on the phase, so a move to another outcome phase restarts the delay.
                    // When the phase leaves this set, the effect leaves composition and is
                    // cancelled before it can acknowledge.
                    LaunchedEffect(model.adPhase) {
                        boostAcknowledgeDelay(onAcknowledge)
                    }
                }
            }
            // Any message is shown last, after the ad-phase text; when the message is null, no
            // line is added.
            boostMessageText(model.message)?.let { Body(it) }
        }
    }
}

/**
 * PLAYING, CONFIRMING_BACKGROUND and any other phase not listed return null, so no ad-phase line
 * is drawn for them.
 */
@Composable
private fun adPhaseText(phase: BoostAdPhase): String? = when (phase) {
    BoostAdPhase.PREPARING -> localizedString(
        "Loading ad…", "جارٍ تحميل الإعلان…", "广告加载中…", "در حال بارگذاری تبلیغ…", "Reklam yükleniyor…"
    )
    BoostAdPhase.CONFIRMING -> localizedString(
        "Confirming reward…", "جارٍ تأكيد المكافأة…", "奖励确认中…", "در حال تأیید پاداش…", "Ödül onaylanıyor…"
    )
    BoostAdPhase.GRANTED_AVAILABLE -> localizedString(
        "High speed received. Start it any time.",
        "حصلت على السرعة العالية. ابدأها متى شئت.",
        "已获得高速，可立即启用",
        "سرعت بالا دریافت شد. هر وقت خواستی شروع کن.",
        "Yüksek hız alındı. İstediğiniz zaman başlatın."
    )
    BoostAdPhase.GRANTED_QUEUED -> localizedString(
        "Queued. Available after the current high speed ends.",
        "في الانتظار. متاحة بعد انتهاء السرعة الحالية.",
        "已排队，当前高速结束后可用",
        "در صف. پس از پایان سرعت فعلی در دسترس است.",
        "Sırada. Mevcut yüksek hız bitince kullanılabilir."
    )
    BoostAdPhase.NOT_COMPLETED -> localizedString(
        "Ad not finished, no reward this time.",
        "لم يكتمل الإعلان، لا مكافأة هذه المرة.",
        "未看完，本次不计奖励",
        "تبلیغ کامل نشد، این بار پاداشی نیست.",
        "Reklam bitmedi, bu sefer ödül yok."
    )
    BoostAdPhase.UNAVAILABLE -> localizedString(
        "Ad not available right now.",
        "الإعلان غير متاح الآن.",
        "广告暂不可用",
        "تبلیغ فعلاً در دسترس نیست.",
        "Reklam şu anda kullanılamıyor."
    )
    else -> null
}

/**
 * The when has no else branch yet is used as an expression, so the compiler requires it to cover
 * every BoostMessage value. A new message value therefore needs its own branch here.
 */
@Composable
private fun boostMessageText(message: BoostMessage?): String? =
    when (message) {
        null -> null
        // Two different failures share one generic "try later" text.
        BoostMessage.RECOVERY_UNAVAILABLE, BoostMessage.ACTIVATION_FAILED -> localizedString(
            "High speed is temporarily unavailable. Try again later.",
            "السرعة العالية غير متاحة مؤقتًا. حاول لاحقًا.",
            "暂时无法提供高速，稍后再试",
            "سرعت بالا موقتاً در دسترس نیست. بعداً دوباره تلاش کن.",
            "Yüksek hız geçici olarak kullanılamıyor. Daha sonra deneyin."
        )
        BoostMessage.NODE_UNAVAILABLE -> localizedString(
            "Could not reach the high speed server. Try again or pick another.",
            "تعذر الوصول إلى خادم السرعة العالية. حاول مجددًا أو اختر آخر.",
            "连接高速节点失败，可重试",
            "اتصال به سرور سرعت بالا ممکن نشد. دوباره تلاش کن یا سرور دیگری انتخاب کن.",
            "Yüksek hız sunucusuna ulaşılamadı. Tekrar deneyin veya başka birini seçin."
        )
        BoostMessage.SECOND_ACTIVATION_STARTS_TIMER -> localizedString(
            "Starting now will start the timer.",
            "البدء الآن سيبدأ المؤقت.",
            "本次启用将开始计时",
            "شروع الان، زمان‌سنج را شروع می‌کند.",
            "Şimdi başlatmak zamanlayıcıyı başlatır."
        )
        BoostMessage.ACTIVATION_TIMEOUT -> localizedString(
            "High speed could not start. Try again.",
            "تعذر بدء السرعة العالية. حاول مرة أخرى.",
            "高速未能启用，可重试",
            "سرعت بالا آغاز نشد. دوباره تلاش کنید.",
            "Yüksek hız başlatılamadı. Tekrar deneyin."
        )
        BoostMessage.FALLBACK_FAILED -> localizedString(
            "Connection ended. Tap Quick Connect to continue.",
            "انتهى الاتصال. اضغط الاتصال السريع للمتابعة.",
            "连接已断开，可点快速连接继续",
            "اتصال قطع شد. برای ادامه اتصال سریع را بزن.",
            "Bağlantı kesildi. Devam etmek için Hızlı Bağlan'a dokunun."
        )
        BoostMessage.USED_ON_ANOTHER_DEVICE -> localizedString(
            "High speed is now in use on another device.",
            "السرعة العالية قيد الاستخدام على جهاز آخر.",
            "高速已在另一台设备使用",
            "سرعت بالا اکنون روی دستگاه دیگری استفاده می‌شود.",
            "Yüksek hız şu anda başka bir cihazda kullanılıyor."
        )
    }

/**
 * Shared heading style, used for the main line of each variant.
 */
@Composable
private fun Title(text: String) {
    Text(text, color = EltetoColors.TextPrimary, style = MaterialTheme.typography.titleMedium)
}

/**
 * Shared secondary-text style, used for every supporting line and message.
 */
@Composable
private fun Body(text: String) {
    Text(text, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
}
