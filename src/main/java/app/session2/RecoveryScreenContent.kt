/*
 * Renders a card that offers free traffic in exchange for watching a rewarded ad, choosing its
 * text, highlighted amount and buttons from the current RewardLimit value. The caller builds
 * RecoveryScreenContent from that state, a HomeUiState snapshot, a traffic label and a set of
 * callbacks, then invokes it inside a composition. The card holds no state of its own, so each
 * recomposition draws again from those constructor values. A header row with a title and a status
 * pill comes first, a per-state body follows, and an optional note closes the card. Taps never
 * change the state here; they leave through onRefresh, onCheckAgain, onUpgrade, onContinueFree or
 * the ad action, and another branch appears only when the card is built again with a different
 * state.
 */
package app.session2

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.components.StatusPill
import app.icons.freeTrafficIcon
import app.main.ActionButton
import app.main.showCooldown
import app.main.showLimitMessage
import app.session2.RewardLimit.CHECKING
import app.session2.RewardLimit.CLAIMING
import app.session2.RewardLimit.COOLDOWN
import app.session2.RewardLimit.DAILY_LIMIT
import app.session2.RewardLimit.DISABLED
import app.session2.RewardLimit.ERROR
import app.session2.RewardLimit.READY
import app.session2.RewardLimit.SESSION_LIMIT
import app.session2.RewardLimit.SUCCESS
import app.session2.RewardLimit.SYNCING
import app.session2.RewardLimit.UNAVAILABLE
import app.theme.AccentColor
import app.theme.SuccessColor
import app.theme.TextMuted
import app.theme.TextPrimary
import app.theme.TextSecondary
import app.ui.bridge.Callback

/**
 * Holds everything one rendering needs as read-only constructor values. state picks the branch and
 * session supplies the loading flags and eligibility used inside branches. activity is used only
 * by the READY branch, hasFreeOption only by ERROR, and note is shown under every state when it is
 * not null.
 */
class RecoveryScreenContent(
    val state: RewardLimit,
    val session: HomeUiState,
    val trafficLabel: String,
    val onRefresh: () -> Unit,
    val activity: Activity?,
    val onCheckAgain: () -> Unit,
    val onUpgrade: () -> Unit,
    val onContinueFree: () -> Unit,
    val hasFreeOption: Boolean,
    val note: String?,
    val adListener: Callback,
) {

    /**
     * Declared as an operator invoke, so a caller composes the card by calling the instance like a
     * function. It must run inside a composable scope because it calls remember and other
     * composables.
     */
    @Composable
    operator fun invoke() {
        // The outer column puts 16dp of padding around the card and a 10dp gap between the header,
        // each body element and the trailing note.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Header: icon and title on the left, status pill on the right
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The inner row keeps the icon and title together, 8dp apart, while the outer
                // row's SpaceBetween pushes the status pill to the far edge.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon is decorative, so it has a null contentDescription and the title
                    // next to it carries the meaning for accessibility.
                    Icon(
                        imageVector = freeTrafficIcon(),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = AccentColor
                    )
                    // localizedText receives the same phrase in English, Arabic, Chinese, Farsi
                    // and Turkish; every user-facing string in this card is passed this way.
                    Text(
                        text = localizedText(
                            english = "Get free traffic",
                            arabic = "احصل على بيانات مجانية",
                            chinese = "免费获取流量",
                            farsi = "دریافت ترافیک رایگان",
                            turkish = "Ücretsiz trafik al"
                        ),
                        color = TextPrimary,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // This when is the pill's argument, so Kotlin requires it to cover every
                // RewardLimit value without an else. A new enum value will fail to compile here
                // until it gets a label.
                StatusPill(
                    when (state) {
                        // Shared by the CHECKING branch below, whether that branch is checking
                        // eligibility or already preparing the ad.
                        CHECKING -> localizedText(
                            english = "Checking",
                            arabic = "جارٍ التحقق",
                            chinese = "检查中",
                            farsi = "در حال بررسی",
                            turkish = "Kontrol"
                        )

                        // READY is the only state in which the ad can be started from this card.
                        READY -> localizedText(
                            english = "Ready",
                            arabic = "جاهز",
                            chinese = "可领取",
                            farsi = "آماده",
                            turkish = "Hazır"
                        )

                        // Shown while the ad is playing; the body below offers no action in this
                        // state.
                        CLAIMING -> localizedText(
                            english = "Claiming",
                            arabic = "جارٍ المطالبة",
                            chinese = "领取中",
                            farsi = "در حال دریافت",
                            turkish = "İşleniyor"
                        )

                        // The ad finished but the grant has not arrived yet; the body offers a
                        // manual status refresh.
                        SYNCING -> localizedText(
                            english = "Syncing",
                            arabic = "جارٍ المزامنة",
                            chinese = "同步中",
                            farsi = "در حال همگام\u200cسازی",
                            turkish = "Senkronize"
                        )

                        // Both limit kinds share one label; the body passes the exact state on to
                        // showLimitMessage, which can tell them apart.
                        DAILY_LIMIT, SESSION_LIMIT -> localizedText(
                            english = "Limited",
                            arabic = "محدود",
                            chinese = "受限",
                            farsi = "محدود",
                            turkish = "Limitte"
                        )

                        // Labels the COOLDOWN state, whose body offers a re-check and an upgrade.
                        COOLDOWN -> localizedText(
                            english = "Cooling down",
                            arabic = "انتظار",
                            chinese = "冷却中",
                            farsi = "در انتظار",
                            turkish = "Bekleniyor"
                        )

                        // Labels the SUCCESS state, whose body confirms the grant.
                        SUCCESS -> localizedText(
                            english = "Granted",
                            arabic = "تمت",
                            chinese = "已到账",
                            farsi = "اعطا شد",
                            turkish = "Verildi"
                        )

                        // ERROR shows an action word rather than a status, matching the
                        // retry-style button in its body.
                        ERROR -> localizedText(
                            english = "Retry",
                            arabic = "أعد المحاولة",
                            chinese = "重试",
                            farsi = "تلاش مجدد",
                            turkish = "Yeniden Dene"
                        )

                        // DISABLED and UNAVAILABLE share this label, but only DISABLED renders a
                        // body below; UNAVAILABLE shows just the header and any note.
                        DISABLED, UNAVAILABLE -> localizedText(
                            english = "Unavailable",
                            arabic = "غير متاح",
                            chinese = "不可用",
                            farsi = "در دسترس نیست",
                            turkish = "Kullanılamaz"
                        )
                    }
                )
            }
            // This when is used as a statement, so it is not forced to be exhaustive; it still
            // lists all eleven RewardLimit values, and any value left out would fall through to an
            // empty body.
            when (state) {
                // CHECKING has two sub-phases told apart by session.rewardEligibility: null means
                // eligibility is still being checked, and non-null means it is known and the ad is
                // being prepared.
                CHECKING -> {
                    // Each language branches on the same rewardEligibility test, so all five
                    // wordings describe the same sub-phase at once.
                    Text(
                        text = localizedText(
                            english = if (session.rewardEligibility != null) {
                                "Preparing the rewarded ad for this recovery session."
                            } else {
                                "Checking whether this device can still unlock a free rewarded recovery path."
                            },
                            arabic = if (session.rewardEligibility != null) {
                                "جارٍ تجهيز إعلان المكافأة لجلسة الاستعادة هذه."
                            } else {
                                "جارٍ التحقق مما إذا كان هذا الجهاز يستطيع فتح مسار استعادة مجاني."
                            },
                            chinese = if (session.rewardEligibility != null) {
                                "正在为这次恢复会话准备奖励广告。"
                            } else {
                                "正在检查这台设备是否还能开启免费恢复路径。"
                            },
                            farsi = if (session.rewardEligibility != null) {
                                "در حال آماده‌سازی تبلیغ پاداشی برای این جلسه بازیابی."
                            } else {
                                "در حال بررسی اینکه آیا این دستگاه هنوز می‌تواند مسیر بازیابی رایگان باز کند یا نه."
                            },
                            turkish = if (session.rewardEligibility != null) {
                                "Bu kurtarma oturumu için ödüllü reklam hazırlanıyor."
                            } else {
                                "Bu cihazın ücretsiz kurtarma yolunu açıp açamayacağı kontrol ediliyor."
                            }
                        ),
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // A button with a null onClick and enabled false acts as a progress
                    // placeholder, keeping the layout the same height as the states that have a
                    // real button.
                    ActionButton(
                        onClick = null,
                        enabled = false,
                        text = if (session.rewardEligibility != null) {
                            // Chosen when rewardEligibility is non-null, for example right after
                            // eligibility has come back and before the ad is shown.
                            localizedText(
                                english = "Preparing ad...",
                                arabic = "جارٍ تجهيز الإعلان...",
                                chinese = "正在准备广告...",
                                farsi = "در حال آماده‌سازی تبلیغ...",
                                turkish = "Reklam hazırlanıyor..."
                            )
                        } else {
                            // Chosen while rewardEligibility is still null, before any eligibility
                            // result exists.
                            localizedText(
                                english = "Checking reward...",
                                arabic = "جارٍ التحقق من المكافأة...",
                                chinese = "正在检查奖励...",
                                farsi = "در حال بررسی پاداش...",
                                turkish = "Ödül kontrol ediliyor..."
                            )
                        },
                        primaryStyle = false
                    )
                }

                // READY shows an explanation, the amount on offer and the button that starts the
                // rewarded ad.
                READY -> {
                    // Tells the user that verification starts after the ad closes, which is the
                    // step the SYNCING state later reports on.
                    Text(
                        text = localizedText(
                            english = "Watch one short ad to unlock this free recovery traffic. Reward verification starts automatically after the ad closes.",
                            arabic = "شاهد إعلانًا قصيرًا واحدًا لفتح هذا التعويض المجاني. يبدأ التحقق تلقائيًا بعد إغلاق الإعلان.",
                            chinese = "观看一个短广告即可解锁这次免费恢复流量，广告关闭后会自动开始校验奖励。",
                            farsi = "یک تبلیغ کوتاه ببین تا این ترافیک بازیابی رایگان باز شود. بعد از بسته شدن تبلیغ، بررسی پاداش خودکار شروع می‌شود.",
                            turkish = "Bu ücretsiz kurtarma trafiğinin kilidini açmak için kısa bir reklam izleyin. Reklam kapandıktan sonra ödül doğrulaması otomatik başlar."
                        ),
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // trafficLabel is shown exactly as the caller formatted it, in a monospace
                    // headline so that the amount stands out.
                    Text(
                        text = trafficLabel,
                        color = AccentColor,
                        style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace)
                    )
                    // The button needs an Activity. When activity is null, onClick is null and
                    // enabled is false, so the button is shown but cannot start an ad.
                    ActionButton(
                        onClick = activity?.let {
                            // remember is keyed on adListener and the activity, so the same click
                            // lambda is reused across recompositions and a new one is built only
                            // when either of them changes.
                            remember(adListener, it) {
                                {
                                    // The click hands adListener and the activity to
                                    // rewardAdAction; the card itself does not move to CLAIMING,
                                    // so that change has to come from outside through a new state.
                                    rewardAdAction(
                                        adListener,
                                        it
                                    )
                                }
                            }
                        },
                        enabled = activity != null && !session.rewardClaimInProgress,
                        text = localizedFormat(
                            english = "Watch ad to unlock %s",
                            arabic = "شاهد الإعلان لفتح %s",
                            chinese = "观看广告解锁 %s",
                            farsi = "تماشای تبلیغ برای باز کردن %s",
                            turkish = "%s için reklam izle",
                            args = arrayOf(
                                trafficLabel
                            )
                        ),
                        primaryStyle = false
                    )
                }

                // CLAIMING repeats READY's amount display but replaces the action with an inert
                // button while the ad is on screen.
                CLAIMING -> {
                    // Explains that the whole ad must be watched and that verification follows as
                    // soon as the video closes.
                    Text(
                        text = localizedText(
                            english = "Complete the ad to unlock the bonus traffic. We will verify the reward as soon as the video closes.",
                            arabic = "أكمل مشاهدة الإعلان لفتح البيانات الإضافية. سنُجري التحقق فور إغلاق الفيديو.",
                            chinese = "完整看完广告即可解锁赠送流量，视频关闭后会立即开始校验奖励。",
                            farsi = "برای باز کردن ترافیک جایزه، تبلیغ را کامل ببین. به محض بسته شدن ویدیو پاداش را بررسی می‌کنیم.",
                            turkish = "Bonus trafiği açmak için reklamı tamamlayın. Video kapanır kapanmaz ödülü doğrulayacağız."
                        ),
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Keeps the amount visible while the ad runs, styled the same way as in READY.
                    Text(
                        text = trafficLabel,
                        color = AccentColor,
                        style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace)
                    )
                    // Disabled with no handler, so a second ad cannot be started from this card
                    // while one is already playing.
                    ActionButton(
                        onClick = null,
                        enabled = false,
                        text = localizedText(
                            english = "Watching ad...",
                            arabic = "جارٍ مشاهدة الإعلان...",
                            chinese = "正在观看广告...",
                            farsi = "در حال پخش تبلیغ...",
                            turkish = "Reklam izleniyor..."
                        ),
                        primaryStyle = false
                    )
                }

                // SYNCING covers the gap between a completed ad and the traffic showing up on the
                // account.
                SYNCING -> {
                    // Tells the user the ad counted, so a delay here reads as syncing rather than
                    // as a lost reward.
                    Text(
                        text = localizedText(
                            english = "The ad was completed, but the extra traffic is still syncing to this account.",
                            arabic = "اكتمل الإعلان، لكن البيانات الإضافية ما زالت قيد المزامنة مع هذا الحساب.",
                            chinese = "广告已完成，但额外流量仍在同步到账。",
                            farsi = "تبلیغ کامل شده اما ترافیک اضافه هنوز در حال همگام\u200cسازی با این حساب است.",
                            turkish = "Reklam tamamlandı, ancak ek trafik hâlâ bu hesaba senkronize oluyor."
                        ),
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Shows the amount that is still on its way to the account.
                    Text(
                        text = trafficLabel,
                        color = AccentColor,
                        style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace)
                    )
                    // onRefresh is passed as the handler, and the button is disabled while
                    // session.rewardStatusLoading is true, so repeated taps cannot stack status
                    // requests; its text follows the same flag.
                    ActionButton(
                        onClick = onRefresh,
                        enabled = !session.rewardStatusLoading,
                        text = if (session.rewardStatusLoading) {
                            // Shown while a status check is in flight, which is the same moment
                            // the button is disabled.
                            localizedText(
                                english = "Verifying reward...",
                                arabic = "جارٍ التحقق من المكافأة...",
                                chinese = "正在验证奖励...",
                                farsi = "در حال تأیید پاداش...",
                                turkish = "Ödül doğrulanıyor..."
                            )
                        } else {
                            // Shown when no check is running and the user can ask for the reward
                            // status again.
                            localizedText(
                                english = "Refresh reward status",
                                arabic = "تحديث حالة المكافأة",
                                chinese = "刷新奖励状态",
                                farsi = "به‌روزرسانی وضعیت پاداش",
                                turkish = "Ödül durumunu yenile"
                            )
                        },
                        primaryStyle = false
                    )
                }

                // Both limit states share this body; only showLimitMessage gets the exact state.
                DAILY_LIMIT, SESSION_LIMIT -> {
                    // Receives the exact state, DAILY_LIMIT or SESSION_LIMIT, so the message it
                    // shows can depend on which limit was reached.
                    showLimitMessage(state)
                    // States that no free reward is left, which is why the only button in this
                    // branch is the upgrade.
                    Text(
                        text = localizedText(
                            english = "No more free rewards are available right now. Premium is the only uninterrupted path at the moment.",
                            arabic = "لا توجد مكافآت مجانية إضافية الآن. Premium هو المسار الوحيد غير المنقطع حالياً.",
                            chinese = "当前没有更多免费恢复奖励可用，现在无中断的方式只剩 Premium。",
                            farsi = "فعلاً پاداش رایگان دیگری در دسترس نیست. در حال حاضر تنها مسیر بدون وقفه Premium است.",
                            turkish = "Şu anda başka ücretsiz ödül yok. Şimdilik kesintisiz tek yol Premium."
                        ),
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Upgrade buttons are the only ones built with primaryStyle set to true, here
                    // and in COOLDOWN and SUCCESS; every other button uses the secondary style.
                    ActionButton(
                        onClick = onUpgrade,
                        text = localizedText(
                            english = "Upgrade to Premium",
                            arabic = "الترقية إلى Premium",
                            chinese = "升级到 Premium",
                            farsi = "ارتقا به Premium",
                            turkish = "Premium'a Yükselt"
                        ),
                        primaryStyle = true
                    )
                }

                // COOLDOWN lets the user either check again or upgrade; it has no ad action.
                COOLDOWN -> {
                    // Receives session.rewardEligibility, session.rewardCooldownUntil and
                    // onCheckAgain as its refresh action, so the cooldown view can trigger the
                    // same re-check as the button below.
                    showCooldown(
                        eligibility = session.rewardEligibility,
                        nowMs = session.rewardCooldownUntil,
                        onRefresh = onCheckAgain
                    )
                    // A secondary button that calls onCheckAgain, offering the re-check directly
                    // alongside the cooldown view.
                    ActionButton(
                        onClick = onCheckAgain,
                        text = localizedText(
                            english = "Check again",
                            arabic = "تحقق مجددًا",
                            chinese = "重新检查",
                            farsi = "بررسی دوباره",
                            turkish = "Tekrar kontrol et"
                        ),
                        primaryStyle = false
                    )
                    // The upgrade button carries no enabled argument, so it keeps whatever default
                    // ActionButton applies in every case.
                    ActionButton(
                        onClick = onUpgrade,
                        text = localizedText(
                            english = "Upgrade to Premium",
                            arabic = "الترقية إلى Premium",
                            chinese = "升级到 Premium",
                            farsi = "ارتقا به Premium",
                            turkish = "Premium'a Yükselt"
                        ),
                        primaryStyle = true
                    )
                }

                // SUCCESS confirms the grant and then offers two ways forward: upgrade, or
                // continue with the free traffic.
                SUCCESS -> {
                    // localizedFormat fills the %s in each wording from args, so trafficLabel
                    // appears inside the sentence; for example, a label of 500 MB gives "Reward
                    // granted: 500 MB extra traffic".
                    Text(
                        text = localizedFormat(
                            english = "Reward granted: %s extra traffic",
                            arabic = "تم منح المكافأة: %s بيانات إضافية",
                            chinese = "奖励到账：额外 %s 流量",
                            farsi = "پاداش اعمال شد: %s ترافیک اضافه",
                            turkish = "Ödül verildi: %s ek trafik",
                            args = arrayOf(
                                trafficLabel
                            )
                        ),
                        color = SuccessColor,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Sets the two choices that the following buttons carry out.
                    Text(
                        text = localizedText(
                            english = "Use this moment well: upgrade now for unlimited traffic, or continue once with the newly granted free traffic.",
                            arabic = "استفد من هذه اللحظة: قم بالترقية الآن لبيانات غير محدودة، أو تابع مرة واحدة بالبيانات المجانية الجديدة.",
                            chinese = "把握这次转化时机：现在升级可获得无限流量，或者先继续使用刚到账的免费流量。",
                            farsi = "از این لحظه خوب استفاده کن: همین حالا برای ترافیک نامحدود ارتقا بده، یا فعلاً با ترافیک تازه‌اعطا‌شده ادامه بده.",
                            turkish = "Bu anı iyi kullanın: sınırsız trafik için şimdi yükseltin veya yeni verilen ücretsiz trafik ile bir kez devam edin."
                        ),
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Upgrade comes first and in the primary style, ahead of the free option.
                    ActionButton(
                        onClick = onUpgrade,
                        text = localizedText(
                            english = "Upgrade to Premium",
                            arabic = "الترقية إلى Premium",
                            chinese = "升级到 Premium",
                            farsi = "ارتقا به Premium",
                            turkish = "Premium'a Yükselt"
                        ),
                        primaryStyle = true
                    )
                    // Disabled while session.rewardStatusLoading is true, so continuing waits for
                    // any reward status check that is still running.
                    ActionButton(
                        onClick = onContinueFree,
                        enabled = !session.rewardStatusLoading,
                        text = localizedText(
                            english = "Continue with free traffic",
                            arabic = "المتابعة بالبيانات المجانية",
                            chinese = "继续使用免费流量",
                            farsi = "ادامه با ترافیک رایگان",
                            turkish = "Ücretsiz trafik ile devam et"
                        ),
                        primaryStyle = false
                    )
                }

                // ERROR changes its wording on hasFreeOption, but both variants call onCheckAgain.
                ERROR -> {
                    // With hasFreeOption true, the message says free recovery exists but this
                    // reward session failed; with false, it says the free option itself could not
                    // be loaded.
                    Text(
                        text = if (hasFreeOption) {
                            // The hasFreeOption case, which asks the user to refresh for a new
                            // session.
                            localizedText(
                                english = "Free recovery is available, but this reward session was not ready. Refresh to request a new session.",
                                arabic = "الاستعادة المجانية متاحة، لكن جلسة المكافأة هذه لم تكن جاهزة. حدّث لطلب جلسة جديدة.",
                                chinese = "免费恢复当前可用，但这次奖励会话尚未就绪。请刷新以重新请求会话。",
                                farsi = "بازیابی رایگان در دسترس است، اما این نشست پاداش آماده نبود. برای درخواست نشست جدید تازه‌سازی کن.",
                                turkish = "Ücretsiz kurtarma kullanılabilir, ancak bu ödül oturumu hazır değildi. Yeni bir oturum istemek için yenileyin."
                            )
                        } else {
                            // The case where no free option is known at all.
                            localizedText(
                                english = "The free recovery option could not be loaded right now.",
                                arabic = "تعذر تحميل خيار الاستعادة المجاني الآن.",
                                chinese = "当前无法加载免费恢复路径。",
                                farsi = "در حال حاضر امکان بارگیری مسیر بازیابی رایگان وجود ندارد.",
                                turkish = "Ücretsiz kurtarma seçeneği şu anda yüklenemedi."
                            )
                        },
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Whatever the wording, the tap always goes to onCheckAgain; hasFreeOption
                    // changes only the label.
                    ActionButton(
                        onClick = onCheckAgain,
                        text = if (hasFreeOption) {
                            // The label used when a free option exists, matching the refresh
                            // advice in the message above.
                            localizedText(
                                english = "Refresh free session",
                                arabic = "حدّث الجلسة المجانية",
                                chinese = "刷新免费会话",
                                farsi = "تازه‌سازی نشست رایگان",
                                turkish = "Ücretsiz oturumu yenile"
                            )
                        } else {
                            // The label used when the free option failed to load.
                            localizedText(
                                english = "Retry free reward",
                                arabic = "أعد محاولة المكافأة المجانية",
                                chinese = "重试免费奖励",
                                farsi = "تلاش مجدد برای پاداش رایگان",
                                turkish = "Ücretsiz ödülü yeniden dene"
                            )
                        },
                        primaryStyle = false
                    )
                }

                // DISABLED separates ads being switched off (session.rewardedAdsEnabled false)
                // from ads being on while no rewarded path is open for this device.
                DISABLED -> {
                    // The same rewardedAdsEnabled flag decides both this message and whether the
                    // button below is shown.
                    Text(
                        text = if (!session.rewardedAdsEnabled) {
                            // Shown when rewardedAdsEnabled is false; the button below is left
                            // out, so the user cannot re-check in this case.
                            localizedText(
                                english = "Rewarded traffic is turned off by remote config for this build.",
                                arabic = "تم إيقاف تعويض البيانات بواسطة الإعدادات البعيدة لهذا الإصدار.",
                                chinese = "此版本的奖励补流量已被远程配置关闭。",
                                farsi = "ترافیک پاداشی برای این بیلد از طریق تنظیمات از راه دور خاموش شده است.",
                                turkish = "Ödüllü trafik bu derleme için uzaktan yapılandırma ile kapatıldı."
                            )
                        } else {
                            // Shown when rewarded ads are enabled but no rewarded recovery path is
                            // open for this device at the moment.
                            localizedText(
                                english = "No rewarded recovery path is available for this device at the moment.",
                                arabic = "لا يوجد مسار استعادة بالمكافأة لهذا الجهاز حالياً.",
                                chinese = "这台设备当前没有可用的奖励恢复路径。",
                                farsi = "در حال حاضر هیچ مسیر بازیابی پاداشی برای این دستگاه در دسترس نیست.",
                                turkish = "Bu cihaz için şu anda ödüllü kurtarma yolu mevcut değil."
                            )
                        },
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The re-check button appears only when rewarded ads are enabled, since
                    // checking again is of no use while they are off.
                    if (session.rewardedAdsEnabled) {
                        // Disabled while session.rewardEligibilityLoading is true, so only one
                        // eligibility check is triggered at a time from this button.
                        ActionButton(
                            onClick = onCheckAgain,
                            enabled = !session.rewardEligibilityLoading,
                            text = localizedText(
                                english = "Check free reward again",
                                arabic = "تحقق من المكافأة المجانية مجدداً",
                                chinese = "再次检查免费奖励",
                                farsi = "دوباره پاداش رایگان را بررسی کن",
                                turkish = "Ücretsiz ödülü tekrar kontrol et"
                            ),
                            primaryStyle = false
                        )
                    }
                }

                // An empty body: UNAVAILABLE renders only the header pill and, if present, the
                // note below.
                UNAVAILABLE -> {
                }
            }
            // The note is shown after whichever body was drawn and is the only element that does
            // not depend on state; a null note adds nothing, not even spacing.
            if (note != null) {
                // note is drawn in the muted colour and the small body style, below the state
                // body.
                Text(
                    text = note,
                    color = TextMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
