/*
 * Renders the body of a card offering free traffic in exchange for watching a rewarded ad, driven
 * entirely by a TrafficPaywallAdCardState value plus flags read from HomeUiState. A header row
 * pairs a fixed title with a chip whose label is picked per state, and then one branch per state
 * lays out explanatory text, the reward amount and zero to two action buttons. The composable
 * holds no state of its own beyond one remembered click lambda; every action is handed back to the
 * caller through the callback parameters, so the caller must recompose with a new state to move
 * the card along. Any non-null error message is appended below whichever branch ran.
 */
package com.elteto.app

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoChip
import com.elteto.core.designsystem.EltetoColors

/**
 * Stateless card body; the caller owns the state machine and passes its current step as
 * rewardCardState. Only some callbacks are used in each state: onRefreshRewardStatus only in
 * PREPARING, onConfirmRewardContinuation only in REWARD_GRANTED, onWatchRewardedAd only in
 * AVAILABLE, while onRefreshEligibility and onOpenPremiumPaywall are shared by several states.
 * activity may be null; in AVAILABLE that leaves the watch button disabled and without a click
 * handler.
 */
@Composable
internal fun TrafficPaywallCardContent(
    rewardCardState: TrafficPaywallAdCardState,
    uiState: HomeUiState,
    rewardAmountLabel: String,
    onRefreshRewardStatus: () -> Unit,
    activity: Activity?,
    onRefreshEligibility: () -> Unit,
    onOpenPremiumPaywall: () -> Unit,
    onConfirmRewardContinuation: () -> Unit,
    rewardSessionMissing: Boolean,
    errorMessage: String?,
    onWatchRewardedAd: (Activity) -> Unit,
) {
    // Outer column with 16dp padding on all sides and 10dp between children, so the header, the
    // state branch and the error text are evenly spaced whatever the branch emits.
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Header row spanning the full width; SpaceBetween pushes the icon-and-title group to the
        // start and the status chip to the end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Inner row keeps the icon and title 8dp apart and vertically centred, independent of
            // the outer SpaceBetween layout.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Decorative icon: contentDescription is null so accessibility services skip it
                // and read only the title beside it.
                Icon(
                    imageVector = Icons.Outlined.Bolt,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = EltetoColors.AccentPrimary,
                )
                // Every localizedString call in this file passes five strings in the same order:
                // English, Arabic, Chinese, Persian, Turkish.
                Text(
                    localizedString(
                        "Get free traffic",
                        "احصل على بيانات مجانية",
                        "免费获取流量",
                        "دریافت ترافیک رایگان",
                        "Ücretsiz trafik al",
                    ),
                    color = EltetoColors.TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // The chip label comes from a when used as an expression, so it must cover every enum
            // constant; adding a constant to TrafficPaywallAdCardState will not compile until it
            // gets a label here. Several constants share a label, so the chip alone does not
            // always identify the state.
            EltetoChip(label = when (rewardCardState) {
                // LOADING shows one label whether or not eligibility is already known; only the
                // body text below tells those two cases apart.
                TrafficPaywallAdCardState.LOADING -> localizedString(
                    "Checking",
                    "جارٍ التحقق",
                    "检查中",
                    "در حال بررسی",
                    "Kontrol",
                )
                TrafficPaywallAdCardState.AVAILABLE -> localizedString(
                    "Ready",
                    "جاهز",
                    "可领取",
                    "آماده",
                    "Hazır",
                )
                // CLAIMING is the state while the ad is on screen, matching the disabled "Watching
                // ad..." button in the body branch.
                TrafficPaywallAdCardState.CLAIMING -> localizedString(
                    "Claiming",
                    "جارٍ المطالبة",
                    "领取中",
                    "در حال دریافت",
                    "İşleniyor",
                )
                TrafficPaywallAdCardState.REWARD_GRANTED -> localizedString(
                    "Granted",
                    "تمت",
                    "已到账",
                    "اعطا شد",
                    "Verildi",
                )
                // PREPARING is labelled as syncing because the ad has finished but the reward has
                // not yet appeared on the account, as the body text for that state explains.
                TrafficPaywallAdCardState.PREPARING -> localizedString(
                    "Syncing",
                    "جارٍ المزامنة",
                    "同步中",
                    "در حال همگام‌سازی",
                    "Senkronize",
                )
                // LOAD_FAILED is labelled "Retry" whether or not the reward session was missing;
                // the body text and button wording split those cases.
                TrafficPaywallAdCardState.LOAD_FAILED -> localizedString(
                    "Retry",
                    "أعد المحاولة",
                    "重试",
                    "تلاش مجدد",
                    "Yeniden Dene",
                )
                // The daily-or-total limit and the weekly limit share one chip label; the
                // different wording comes from RewardLimitText in the body.
                TrafficPaywallAdCardState.LIMIT_REACHED,
                TrafficPaywallAdCardState.WEEKLY_LIMIT_REACHED -> localizedString(
                    "Limited",
                    "محدود",
                    "受限",
                    "محدود",
                    "Limitte",
                )
                TrafficPaywallAdCardState.COOLDOWN -> localizedString(
                    "Cooling down",
                    "انتظار",
                    "冷却中",
                    "در انتظار",
                    "Bekleniyor",
                )
                // NOT_ELIGIBLE and HIDDEN share the "Unavailable" label. HIDDEN still draws this
                // header and chip here, because only the body branch below is empty for it.
                TrafficPaywallAdCardState.NOT_ELIGIBLE,
                TrafficPaywallAdCardState.HIDDEN -> localizedString(
                    "Unavailable",
                    "غير متاح",
                    "不可用",
                    "در دسترس نیست",
                    "Kullanılamaz",
                )
            })
        }

        // Body content per state. HIDDEN is listed explicitly with an empty branch so that every
        // constant is handled in this block too.
        when (rewardCardState) {
            // LOADING splits on whether uiState.rewardEligibility has arrived. Example: with
            // rewardEligibility null the text reads "Checking whether this device…" and the button
            // "Checking reward..."; once it is non-null both switch to the ad-preparation wording,
            // even though rewardCardState stays LOADING.
            TrafficPaywallAdCardState.LOADING -> {
                // The same null check is repeated for each of the five languages, so every
                // translation follows the same branch.
                Text(
                    text = localizedString(
                        if (uiState.rewardEligibility != null) {
                            "Preparing the rewarded ad for this recovery session."
                        } else {
                            "Checking whether this device can still unlock a free rewarded recovery path."
                        },
                        if (uiState.rewardEligibility != null) {
                            "جارٍ تجهيز إعلان المكافأة لجلسة الاستعادة هذه."
                        } else {
                            "جارٍ التحقق مما إذا كان هذا الجهاز يستطيع فتح مسار استعادة مجاني."
                        },
                        if (uiState.rewardEligibility != null) {
                            "正在为这次恢复会话准备奖励广告。"
                        } else {
                            "正在检查这台设备是否还能开启免费恢复路径。"
                        },
                        if (uiState.rewardEligibility != null) {
                            "در حال آماده‌سازی تبلیغ پاداشی برای این جلسه بازیابی."
                        } else {
                            "در حال بررسی اینکه آیا این دستگاه هنوز می‌تواند مسیر بازیابی رایگان باز کند یا نه."
                        },
                        if (uiState.rewardEligibility != null) {
                            "Bu kurtarma oturumu için ödüllü reklam hazırlanıyor."
                        } else {
                            "Bu cihazın ücretsiz kurtarma yolunu açıp açamayacağı kontrol ediliyor."
                        },
                    ),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Placeholder button with no click handler and enabled set to false; it only
                // reports progress and cannot trigger a second request.
                TrafficPaywallActionButton(
                    text = if (uiState.rewardEligibility != null) {
                        localizedString(
                            "Preparing ad...",
                            "جارٍ تجهيز الإعلان...",
                            "正在准备广告...",
                            "در حال آماده‌سازی تبلیغ...",
                            "Reklam hazırlanıyor...",
                        )
                    } else {
                        localizedString(
                            "Checking reward...",
                            "جارٍ التحقق من المكافأة...",
                            "正在检查奖励...",
                            "در حال بررسی پاداش...",
                            "Ödül kontrol ediliyor...",
                        )
                    },
                    onClick = null,
                    enabled = false,
                    primary = false,
                )
            }

            // PREPARING: the ad finished but the grant has not synced, so the amount is still
            // shown and the user can ask the caller to re-poll the reward status.
            TrafficPaywallAdCardState.PREPARING -> {
                Text(
                    text = localizedString(
                        "The ad was completed, but the extra traffic is still syncing to this account.",
                        "اكتمل الإعلان، لكن البيانات الإضافية ما زالت قيد المزامنة مع هذا الحساب.",
                        "广告已完成，但额外流量仍在同步到账。",
                        "تبلیغ کامل شده اما ترافیک اضافه هنوز در حال همگام‌سازی با این حساب است.",
                        "Reklam tamamlandı, ancak ek trafik hâlâ bu hesaba senkronize oluyor.",
                    ),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Reward amount in a large monospace style, the same treatment used in AVAILABLE
                // and CLAIMING, so the number does not change appearance as the state moves on.
                Text(
                    rewardAmountLabel,
                    color = EltetoColors.AccentPrimary,
                    style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace),
                )
                // While uiState.rewardStatusLoading is true the button reads "Verifying reward..."
                // and is disabled, which stops onRefreshRewardStatus from being fired again during
                // a pending check; when the flag clears it becomes "Refresh reward status".
                TrafficPaywallActionButton(
                    text = if (uiState.rewardStatusLoading) {
                        localizedString(
                            "Verifying reward...",
                            "جارٍ التحقق من المكافأة...",
                            "正在验证奖励...",
                            "در حال تأیید پاداش...",
                            "Ödül doğrulanıyor...",
                        )
                    } else {
                        localizedString(
                            "Refresh reward status",
                            "تحديث حالة المكافأة",
                            "刷新奖励状态",
                            "به‌روزرسانی وضعیت پاداش",
                            "Ödül durumunu yenile",
                        )
                    },
                    enabled = !uiState.rewardStatusLoading,
                    onClick = onRefreshRewardStatus,
                    primary = false,
                )
            }

            // AVAILABLE is the only state in which the user can start an ad; the text tells them
            // that verification begins by itself once the ad closes, so no extra tap is needed.
            TrafficPaywallAdCardState.AVAILABLE -> {
                Text(
                    text = localizedString(
                        "Watch one short ad to unlock this free recovery traffic. Reward verification starts automatically after the ad closes.",
                        "شاهد إعلانًا قصيرًا واحدًا لفتح هذا التعويض المجاني. يبدأ التحقق تلقائيًا بعد إغلاق الإعلان.",
                        "观看一个短广告即可解锁这次免费恢复流量，广告关闭后会自动开始校验奖励。",
                        "یک تبلیغ کوتاه ببین تا این ترافیک بازیابی رایگان باز شود. بعد از بسته شدن تبلیغ، بررسی پاداش خودکار شروع می‌شود.",
                        "Bu ücretsiz kurtarma trafiğinin kilidini açmak için kısa bir reklam izleyin. Reklam kapandıktan sonra ödül doğrulaması otomatik başlar.",
                    ),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = rewardAmountLabel,
                    color = EltetoColors.AccentPrimary,
                    style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace),
                )
                // localizedTemplate fills %s with rewardAmountLabel; in the Turkish string the
                // placeholder sits at the start of the sentence rather than the end.
                TrafficPaywallActionButton(
                    text = localizedTemplate(
                        "Watch ad to unlock %s",
                        "شاهد الإعلان لفتح %s",
                        "观看广告解锁 %s",
                        "تماشای تبلیغ برای باز کردن %s",
                        "%s için reklam izle",
                        rewardAmountLabel,
                    ),
                    enabled = activity != null && !uiState.rewardClaimInProgress,
                    onClick = activity?.let { act ->
                        remember(onWatchRewardedAd, act) { { onWatchRewardedAd(act) } }
                    },
                    primary = false,
                )
            }

            // CLAIMING mirrors AVAILABLE's layout (text, amount, button) but swaps the action for
            // a disabled indicator, so the card keeps its height while the ad plays.
            TrafficPaywallAdCardState.CLAIMING -> {
                Text(
                    text = localizedString(
                        "Complete the ad to unlock the bonus traffic. We will verify the reward as soon as the video closes.",
                        "أكمل مشاهدة الإعلان لفتح البيانات الإضافية. سنُجري التحقق فور إغلاق الفيديو.",
                        "完整看完广告即可解锁赠送流量，视频关闭后会立即开始校验奖励。",
                        "برای باز کردن ترافیک جایزه، تبلیغ را کامل ببین. به محض بسته شدن ویدیو پاداش را بررسی می‌کنیم.",
                        "Bonus trafiği açmak için reklamı tamamlayın. Video kapanır kapanmaz ödülü doğrulayacağız.",
                    ),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = rewardAmountLabel,
                    color = EltetoColors.AccentPrimary,
                    style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace),
                )
                // Disabled with a null onClick, so the user cannot start a second ad while one is
                // showing.
                TrafficPaywallActionButton(
                    text = localizedString(
                        "Watching ad...",
                        "جارٍ مشاهدة الإعلان...",
                        "正在观看广告...",
                        "در حال پخش تبلیغ...",
                        "Reklam izleniyor...",
                    ),
                    onClick = null,
                    enabled = false,
                    primary = false,
                )
            }

            // REWARD_GRANTED headline uses the connected status colour and the reward amount. It
            // is followed by two choices: the primary Premium upgrade and a secondary option to
            // continue on the granted traffic.
            TrafficPaywallAdCardState.REWARD_GRANTED -> {
                Text(
                    text = localizedTemplate(
                        "Reward granted: %s extra traffic",
                        "تم منح المكافأة: %s بيانات إضافية",
                        "奖励到账：额外 %s 流量",
                        "پاداش اعمال شد: %s ترافیک اضافه",
                        "Ödül verildi: %s ek trafik",
                        rewardAmountLabel,
                    ),
                    color = EltetoColors.StatusConnected,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = localizedString(
                        "Use this moment well: upgrade now for unlimited traffic, or continue once with the newly granted free traffic.",
                        "استفد من هذه اللحظة: قم بالترقية الآن لبيانات غير محدودة، أو تابع مرة واحدة بالبيانات المجانية الجديدة.",
                        "把握这次转化时机：现在升级可获得无限流量，或者先继续使用刚到账的免费流量。",
                        "از این لحظه خوب استفاده کن: همین حالا برای ترافیک نامحدود ارتقا بده، یا فعلاً با ترافیک تازه‌اعطا‌شده ادامه بده.",
                        "Bu anı iyi kullanın: sınırsız trafik için şimdi yükseltin veya yeni verilen ücretsiz trafik ile bir kez devam edin.",
                    ),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                // No enabled argument is passed here, so whether this button can be disabled is
                // left to TrafficPaywallActionButton's own default.
                TrafficPaywallActionButton(
                    text = localizedString(
                        "Upgrade to Premium",
                        "الترقية إلى Premium",
                        "升级到 Premium",
                        "ارتقا به Premium",
                        "Premium'a Yükselt",
                    ),
                    onClick = onOpenPremiumPaywall,
                    primary = true,
                )
                // Continuing is disabled while uiState.rewardStatusLoading is true, so
                // onConfirmRewardContinuation cannot run while a reward status check is still in
                // flight.
                TrafficPaywallActionButton(
                    text = localizedString(
                        "Continue with free traffic",
                        "المتابعة بالبيانات المجانية",
                        "继续使用免费流量",
                        "ادامه با ترافیک رایگان",
                        "Ücretsiz trafik ile devam et",
                    ),
                    enabled = !uiState.rewardStatusLoading,
                    onClick = onConfirmRewardContinuation,
                    primary = false,
                )
            }

            // Both limit states share one layout; only RewardLimitText receives the exact state,
            // so it can word the weekly case differently.
            TrafficPaywallAdCardState.WEEKLY_LIMIT_REACHED,
            TrafficPaywallAdCardState.LIMIT_REACHED -> {
                // Passes rewardCardState through unchanged; in this branch it can only be
                // LIMIT_REACHED or WEEKLY_LIMIT_REACHED.
                RewardLimitText(rewardCardState)
                Text(
                    text = localizedString(
                        "No more free rewards are available right now. Premium is the only uninterrupted path at the moment.",
                        "لا توجد مكافآت مجانية إضافية الآن. Premium هو المسار الوحيد غير المنقطع حالياً.",
                        "当前没有更多免费恢复奖励可用，现在无中断的方式只剩 Premium。",
                        "فعلاً پاداش رایگان دیگری در دسترس نیست. در حال حاضر تنها مسیر بدون وقفه Premium است.",
                        "Şu anda başka ücretsiz ödül yok. Şimdilik kesintisiz tek yol Premium.",
                    ),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                TrafficPaywallActionButton(
                    text = localizedString(
                        "Upgrade to Premium",
                        "الترقية إلى Premium",
                        "升级到 Premium",
                        "ارتقا به Premium",
                        "Premium'a Yükselt",
                    ),
                    onClick = onOpenPremiumPaywall,
                    primary = true,
                )
            }

            // COOLDOWN offers a retry and an upgrade. The shown code does not check whether the
            // cooldown has passed; it only forwards the timestamp and a refresh callback to
            // RewardCooldownText.
            TrafficPaywallAdCardState.COOLDOWN -> {
                // uiState.rewardCooldownUntil is passed as cooldownUntilEpochMs together with the
                // eligibility status; onRefreshEligibility is handed in as well, so this text and
                // the "Check again" button below can both trigger the same refresh.
                RewardCooldownText(
                    status = uiState.rewardEligibility,
                    cooldownUntilEpochMs = uiState.rewardCooldownUntil,
                    onRefresh = onRefreshEligibility,
                )
                // No enabled argument is passed, so repeated taps reach onRefreshEligibility as
                // far as this code is concerned; unlike the NOT_ELIGIBLE button, it is not gated
                // on rewardEligibilityLoading.
                TrafficPaywallActionButton(
                    text = localizedString(
                        "Check again",
                        "تحقق مجددًا",
                        "重新检查",
                        "بررسی دوباره",
                        "Tekrar kontrol et",
                    ),
                    onClick = onRefreshEligibility,
                    primary = false,
                )
                TrafficPaywallActionButton(
                    text = localizedString(
                        "Upgrade to Premium",
                        "الترقية إلى Premium",
                        "升级到 Premium",
                        "ارتقا به Premium",
                        "Premium'a Yükselt",
                    ),
                    onClick = onOpenPremiumPaywall,
                    primary = true,
                )
            }

            // HIDDEN emits nothing in the body; the header chip and any errorMessage below are
            // still drawn.
            TrafficPaywallAdCardState.HIDDEN -> Unit

            // NOT_ELIGIBLE separates two causes using uiState.rewardedAdsEnabled. When ads are
            // enabled the device simply has no path and a re-check is offered; when they are
            // disabled, only the explanation is shown.
            TrafficPaywallAdCardState.NOT_ELIGIBLE -> {
                Text(
                    text = if (uiState.rewardedAdsEnabled) {
                        localizedString(
                            "No rewarded recovery path is available for this device at the moment.",
                            "لا يوجد مسار استعادة بالمكافأة لهذا الجهاز حالياً.",
                            "这台设备当前没有可用的奖励恢复路径。",
                            "در حال حاضر هیچ مسیر بازیابی پاداشی برای این دستگاه در دسترس نیست.",
                            "Bu cihaz için şu anda ödüllü kurtarma yolu mevcut değil.",
                        )
                    } else {
                        localizedString(
                            "Rewarded traffic is turned off by remote config for this build.",
                            "تم إيقاف تعويض البيانات بواسطة الإعدادات البعيدة لهذا الإصدار.",
                            "此版本的奖励补流量已被远程配置关闭。",
                            "ترافیک پاداشی برای این بیلد از طریق تنظیمات از راه دور خاموش شده است.",
                            "Ödüllü trafik bu derleme için uzaktan yapılandırma ile kapatıldı.",
                        )
                    },
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The re-check button exists only while rewarded ads are enabled, because a fresh
                // eligibility check cannot help when the feature itself is switched off.
                if (uiState.rewardedAdsEnabled) {
                    TrafficPaywallActionButton(
                        text = localizedString(
                            "Check free reward again",
                            "تحقق من المكافأة المجانية مجدداً",
                            "再次检查免费奖励",
                            "دوباره پاداش رایگان را بررسی کن",
                            "Ücretsiz ödülü tekrar kontrol et",
                        ),
                        enabled = !uiState.rewardEligibilityLoading,
                        onClick = onRefreshEligibility,
                        primary = false,
                    )
                }
            }

            // LOAD_FAILED wording depends on rewardSessionMissing, but both variants of the button
            // call the same onRefreshEligibility callback. Example: with rewardSessionMissing true
            // the button reads "Refresh free session", and with false it reads "Retry free
            // reward", yet the tap does the same thing.
            TrafficPaywallAdCardState.LOAD_FAILED -> {
                // With rewardSessionMissing true the text says free recovery is available and only
                // the session needs renewing; otherwise it reports a plain load failure.
                Text(
                    text = if (rewardSessionMissing) {
                        localizedString(
                            "Free recovery is available, but this reward session was not ready. Refresh to request a new session.",
                            "الاستعادة المجانية متاحة، لكن جلسة المكافأة هذه لم تكن جاهزة. حدّث لطلب جلسة جديدة.",
                            "免费恢复当前可用，但这次奖励会话尚未就绪。请刷新以重新请求会话。",
                            "بازیابی رایگان در دسترس است، اما این نشست پاداش آماده نبود. برای درخواست نشست جدید تازه‌سازی کن.",
                            "Ücretsiz kurtarma kullanılabilir, ancak bu ödül oturumu hazır değildi. Yeni bir oturum istemek için yenileyin.",
                        )
                    } else {
                        localizedString(
                            "The free recovery option could not be loaded right now.",
                            "تعذر تحميل خيار الاستعادة المجاني الآن.",
                            "当前无法加载免费恢复路径。",
                            "در حال حاضر امکان بارگیری مسیر بازیابی رایگان وجود ندارد.",
                            "Ücretsiz kurtarma seçeneği şu anda yüklenemedi.",
                        )
                    },
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                TrafficPaywallActionButton(
                    text = if (rewardSessionMissing) {
                        localizedString(
                            "Refresh free session",
                            "حدّث الجلسة المجانية",
                            "刷新免费会话",
                            "تازه‌سازی نشست رایگان",
                            "Ücretsiz oturumu yenile",
                        )
                    } else {
                        localizedString(
                            "Retry free reward",
                            "أعد محاولة المكافأة المجانية",
                            "重试免费奖励",
                            "تلاش مجدد برای پاداش رایگان",
                            "Ücretsiz ödülü yeniden dene",
                        )
                    },
                    onClick = onRefreshEligibility,
                    primary = false,
                )
            }
        }

        // The error line is independent of rewardCardState, so a non-null errorMessage appears
        // under every branch, including the empty HIDDEN one, in the disconnected status colour.
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                color = EltetoColors.StatusDisconnected,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
