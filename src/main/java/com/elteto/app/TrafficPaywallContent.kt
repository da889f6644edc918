/*
 * Draws the traffic paywall sheet as one scrolling column with these sections in order: a close
 * control, a header, plan choice cards, a fixed benefits list, the Premium button, a reward or
 * traffic-exhausted panel, help and legal links, and a closing action or hint.
 * TrafficPaywallContent keeps no state of its own, and every text, flag and callback arrives
 * through its constructor. Which sections appear depends on showRewardRecoveryCard,
 * uiState.paywallContext, uiState.isRewardDecisionPending and
 * uiState.trafficPaywallDismissEnabled. User actions leave only through the passed callbacks or
 * through openPaywallExternalUrl with the stored context.
 */
package com.elteto.app

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.model.HelpArticle

/**
 * Holds the inputs for one paywall render as private vals, and nothing here can change, so a new
 * uiState or flag takes effect only through a new instance. The strings paywallTitle,
 * paywallSubtitle, premiumBadgeText, freePathValue, freePathSubtitle and rewardAmountLabel arrive
 * ready to display and are not localized in this class. activity and errorMessage are nullable,
 * while context is not, and the footer links depend on context.
 */
internal class TrafficPaywallContent(
    private val showRewardRecoveryCard: Boolean,
    private val premiumBadgeText: String,
    private val uiState: HomeUiState,
    private val onOpenPremiumPaywall: () -> Unit,
    private val onDismiss: () -> Unit,
    private val paywallTitle: String,
    private val paywallSubtitle: String,
    private val premiumSelected: Boolean,
    private val freeSelected: Boolean,
    private val freePathValue: String,
    private val freePathSubtitle: String,
    private val rewardCardState: TrafficPaywallAdCardState,
    private val rewardAmountLabel: String,
    private val onRefreshRewardStatus: () -> Unit,
    private val activity: Activity?,
    private val onRefreshEligibility: () -> Unit,
    private val onConfirmRewardContinuation: () -> Unit,
    private val rewardSessionMissing: Boolean,
    private val errorMessage: String?,
    private val onWatchRewardedAd: (Activity) -> Unit,
    private val context: Context,
) {
    /**
     * Lets a caller render the sheet by calling the instance like a function inside composition.
     * It must run from a composable context, because the children it emits, rememberScrollState
     * included, are composable.
     */
    @Composable
    operator fun invoke() {
        // The whole sheet scrolls vertically, so on short screens the footer links and the bottom
        // action stay reachable below the cards. Each top-level section is separated by 16dp.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Arrangement.End pushes the single close control to the right edge of the full-width
            // row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // The close control is gated twice: enabled stops clicks at the Surface, and the
                // check inside onClick skips onDismiss if the flag is false when the lambda runs.
                // The background alpha drops from 0.82 to 0.42 while dismissal is off, so the
                // disabled state is visible. The test tag lets UI tests locate this control.
                Surface(
                    onClick = {
                        if (uiState.trafficPaywallDismissEnabled) {
                            onDismiss()
                        }
                    },
                    modifier = Modifier.testTag("elteto.traffic.paywall.close"),
                    enabled = uiState.trafficPaywallDismissEnabled,
                    shape = CircleShape,
                    color = EltetoColors.BgPrimary.copy(
                        alpha = if (uiState.trafficPaywallDismissEnabled) 0.82f else 0.42f,
                    ),
                ) {
                    // The tint fades to 0.42 alpha under the same flag as the background. The
                    // localized contentDescription labels the control for screen readers. A 16dp
                    // glyph plus 10dp padding on each side gives a 36dp round target.
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = localizedString(
                            english = "Close",
                            "إغلاق",
                            "关闭",
                            "بستن",
                            "Kapat",
                        ),
                        modifier = Modifier
                            .padding(10.dp)
                            .size(16.dp),
                        tint = EltetoColors.TextSecondary.copy(
                            alpha = if (uiState.trafficPaywallDismissEnabled) 1f else 0.42f,
                        ),
                    )
                }
            }

            // Header stack, centered horizontally, holding a tinted circle badge, the title and
            // the subtitle, spaced 8dp apart.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // clip comes before background so the 12% accent fill is confined to the circle;
                // in the other order the fill would paint the full 52dp square.
                Box(
                    modifier = Modifier
                        .size(52.dp)
                        .clip(CircleShape)
                        .background(EltetoColors.AccentPrimary.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative, so contentDescription is null and screen readers
                    // skip it; the title below carries the meaning.
                    Icon(
                        imageVector = Icons.Outlined.WorkspacePremium,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = EltetoColors.AccentPrimary,
                    )
                }
                // The title is shown exactly as passed in, and the test tag lets UI tests read it.
                Text(
                    text = paywallTitle,
                    style = MaterialTheme.typography.headlineSmall,
                    color = EltetoColors.TextPrimary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.testTag("elteto.traffic.paywall.title"),
                )
                Text(
                    text = paywallSubtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = EltetoColors.TextSecondary,
                    textAlign = TextAlign.Center,
                )
            }

            // When the reward path is shown, Premium and the free recovery path sit side by side.
            // Otherwise Premium is the only card and is drawn as selected.
            if (showRewardRecoveryCard) {
                // Both cards get weight 1f, so each takes half of the width left after the 12dp
                // gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Selection follows premiumSelected rather than being fixed, so the free card
                    // can be the selected one instead. The title is "Premium" in every language.
                    TrafficPaywallChoiceCard(
                        selected = premiumSelected,
                        badge = premiumBadgeText,
                        title = localizedString(
                            english = "Premium",
                            arabic = "Premium",
                            chinese = "Premium",
                            persian = "Premium",
                            turkish = "Premium",
                        ),
                        value = localizedString(
                            english = "Unlimited",
                            arabic = "غير محدود",
                            chinese = "无限流量",
                            persian = "نامحدود",
                            turkish = "Sınırsız",
                        ),
                        subtitle = localizedString(
                            english = "All servers",
                            arabic = "كل الخوادم",
                            chinese = "所有节点",
                            persian = "همه سرورها",
                            turkish = "Tüm sunucular",
                        ),
                        modifier = Modifier.weight(1f),
                    )
                    // Value and subtitle come straight from freePathValue and freePathSubtitle.
                    // The card is emphasized only when rewardCardState is AVAILABLE or
                    // REWARD_GRANTED; every other TrafficPaywallAdCardState draws it without
                    // emphasis.
                    TrafficPaywallChoiceCard(
                        selected = freeSelected,
                        badge = localizedString(
                            english = "Free Path",
                            arabic = "المسار المجاني",
                            chinese = "免费恢复",
                            persian = "مسیر رایگان",
                            turkish = "Ücretsiz Yol",
                        ),
                        title = localizedString(
                            english = "Recovery",
                            arabic = "الاستعادة",
                            chinese = "恢复路径",
                            persian = "بازیابی",
                            turkish = "Kurtarma",
                        ),
                        value = freePathValue,
                        subtitle = freePathSubtitle,
                        isHighlyEmphasized = rewardCardState == TrafficPaywallAdCardState.AVAILABLE ||
                            rewardCardState == TrafficPaywallAdCardState.REWARD_GRANTED,
                        modifier = Modifier.weight(1f),
                    )
                }
            } else {
                // selected is fixed to true because Premium is the only choice here, so
                // premiumSelected is ignored on this path. fillMaxWidth replaces the weight used
                // in the two-card row.
                TrafficPaywallChoiceCard(
                    selected = true,
                    badge = premiumBadgeText,
                    title = localizedString(
                        english = "Premium",
                        arabic = "Premium",
                        chinese = "Premium",
                        persian = "Premium",
                        turkish = "Premium",
                    ),
                    value = localizedString(
                        english = "Unlimited",
                        arabic = "غير محدود",
                        chinese = "无限流量",
                        persian = "نامحدود",
                        turkish = "Sınırsız",
                    ),
                    subtitle = localizedString(
                        english = "All servers",
                        arabic = "كل الخوادم",
                        chinese = "所有节点",
                        persian = "همه سرورها",
                        turkish = "Tüm sunucular",
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // A static benefits panel shown in every state. Its four lines do not depend on
            // uiState or on the reward flags.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = EltetoColors.BgCardHover,
                border = BorderStroke(1.dp, EltetoColors.BorderDefault),
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    PaywallBenefitRow(
                        localizedString(
                            english = "Watch Ad and your free servers recover automatically",
                            arabic = "شاهد الإعلان وستعود خوادمك المجانية تلقائياً",
                            chinese = "观看广告后，免费节点会自动恢复",
                            persian = "آگهی را تماشا کنید و سرورهای رایگان شما خودکار برمی‌گردند",
                            turkish = "Reklamı izleyin, ücretsiz sunucularınız otomatik geri gelir",
                        ),
                    )
                    PaywallBenefitRow(
                        localizedString(
                            english = "Reward recovery does not consume traffic coins",
                            arabic = "استعادة 1 جيجابايت المجانية لا تستهلك عملات الحركة المرورية",
                            chinese = "免费 1GB 恢复不会消耗 traffic 币",
                            persian = "بازیابی رایگان 1 گیگابایت، ترافیک را مصرف نمی‌کند",
                            turkish = "Ücretsiz 1 GB kurtarma trafik coin'i tüketmez",
                        ),
                    )
                    PaywallBenefitRow(
                        localizedString(
                            english = "As a Premium user, you also get priority performance throughout the app",
                            arabic = "كمستخدم مميز، تحصل أيضاً على أداء أولوي في كل التطبيق",
                            chinese = "成为 Premium 用户后，全 App 也会获得优先性能体验",
                            persian = "به عنوان کاربر Premium، در کل اپ عملکرد اولویت‌دار هم می‌گیرید",
                            turkish = "Premium kullanıcı olarak uygulamada öncelikli performans da elde edersiniz",
                        ),
                    )
                    PaywallBenefitRow(
                        localizedString(
                            english = "Ad rewards refresh only the free servers in this recovery flow",
                            arabic = "مكافآت الإعلان تعيد تعبئة الخوادم المجانية فقط في هذا المسار",
                            chinese = "广告奖励只会补充这条免费恢复链路下的免费节点",
                            persian = "پاداش آگهی فقط سرورهای رایگان این مسیر بازیابی را تازه می‌کند",
                            turkish = "Reklam ödülü yalnızca bu ücretsiz kurtarma akışındaki ücretsiz sunucuları yeniler",
                        ),
                    )
                }
            }

            // Only the label depends on isRewardDecisionPending: "Upgrade to Premium" while a
            // reward decision is pending, and "Open Premium Plans" otherwise. Both labels lead to
            // the same onOpenPremiumPaywall callback below.
            val primaryText = if (uiState.isRewardDecisionPending) {
                localizedString(
                    english = "Upgrade to Premium",
                    arabic = "الترقية إلى Premium",
                    chinese = "升级到 Premium",
                    persian = "ارتقا به Premium",
                    turkish = "Premium'a Yükselt",
                )
            } else {
                localizedString(
                    english = "Open Premium Plans",
                    arabic = "افتح خطط Premium",
                    chinese = "打开 Premium 方案",
                    persian = "باز کردن پلن\u200cهای Premium",
                    turkish = "Premium Planlarını Aç",
                )
            }

            // The same onOpenPremiumPaywall callback is also handed to TrafficPaywallCardContent
            // below.
            EltetoPrimaryButton(
                text = primaryText,
                onClick = onOpenPremiumPaywall,
                modifier = Modifier.fillMaxWidth(),
            )

            // The lower panel has three outcomes. The reward card shows when recovery is offered.
            // When recovery is not offered but paywallContext is TRAFFIC_EXHAUSTED, a static
            // traffic-exhausted notice shows instead. Any other context shows nothing here.
            if (showRewardRecoveryCard) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    color = EltetoColors.BgCard,
                    border = BorderStroke(1.dp, EltetoColors.BorderDefault),
                ) {
                    // Ad playback, reward state and eligibility refresh are all delegated here.
                    // activity may be null; onWatchRewardedAd needs a non-null Activity, and
                    // getting one is left to TrafficPaywallCardContent.
                    TrafficPaywallCardContent(
                        rewardCardState = rewardCardState,
                        uiState = uiState,
                        rewardAmountLabel = rewardAmountLabel,
                        onRefreshRewardStatus = onRefreshRewardStatus,
                        activity = activity,
                        onRefreshEligibility = onRefreshEligibility,
                        onOpenPremiumPaywall = onOpenPremiumPaywall,
                        onConfirmRewardContinuation = onConfirmRewardContinuation,
                        rewardSessionMissing = rewardSessionMissing,
                        errorMessage = errorMessage,
                        onWatchRewardedAd = onWatchRewardedAd,
                    )
                }
            } else if (uiState.paywallContext == PaywallContext.TRAFFIC_EXHAUSTED) {
                // The notice appears only when the reward path is hidden. It has no buttons of its
                // own; the Premium button above is the action it points to.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    color = EltetoColors.BgCard,
                    border = BorderStroke(1.dp, EltetoColors.BorderDefault),
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            text = localizedString(
                                english = "Free Traffic Exhausted",
                                arabic = "استنفدت حصتك المجانية",
                                chinese = "免费流量已用完",
                                persian = "ترافیک رایگان تمام شده است",
                                turkish = "Ücretsiz Trafiğiniz Bitti",
                            ),
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = EltetoColors.TextPrimary,
                        )
                        // The long explanatory line wraps within the card's 16dp horizontal
                        // padding.
                        Text(
                            text = localizedString(
                                english = "Upgrade to Premium for unlimited traffic, or continue on your existing paid path.",
                                arabic = "رقّ إلى Premium للحصول على حركة مرورية غير محدودة، أو تابع على مسارك الحالي.",
                                chinese = "升级到 Premium 获取无限流量，或继续使用你现有的付费服务。",
                                persian = "برای ترافیک نامحدود به Premium ارتقا دهید یا روی مسیر پولی فعلی خود ادامه دهید.",
                                turkish = "Sınırsız trafik için Premium'a yükseltin veya mevcut ücretli hizmetinizi sürdürün.",
                            ),
                            style = MaterialTheme.typography.labelSmall,
                            color = EltetoColors.TextSecondary,
                        )
                    }
                }
            }

            // Footer stack of help and legal links, centered and shown in every state.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The help article link depends only on paywallContext. With TRAFFIC_EXHAUSTED it
                // appears whether or not the reward card is shown.
                if (uiState.paywallContext == PaywallContext.TRAFFIC_EXHAUSTED) {
                    com.elteto.app.HelpArticleLink(
                        article = HelpArticle.FREE_TRAFFIC_USED_UP,
                    )
                }

                // External pages open through openPaywallExternalUrl with the constructor
                // context, not with the nullable activity. These links therefore work even when
                // activity is null.
                TextButton(
                    onClick = {
                        openPaywallExternalUrl(
                            context = context,
                            url = "https://service.example/help/",
                        )
                    },
                ) {
                    Text(
                        text = localizedString(
                            english = "Help Center",
                            arabic = "مركز المساعدة",
                            chinese = "帮助中心",
                            persian = "مرکز راهنمایی",
                            turkish = "Yardım Merkezi",
                        ),
                        color = EltetoColors.AccentPrimary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

                // Terms and Privacy share one row split by a dot. Like the Help Center link, each
                // opens its page through openPaywallExternalUrl with the stored context.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TextButton(
                        onClick = {
                            openPaywallExternalUrl(
                                context = context,
                                url = "https://service.example/terms/",
                            )
                        },
                    ) {
                        Text(
                            text = localizedString(
                                english = "Terms of Use",
                                arabic = "شروط الاستخدام",
                                chinese = "使用条款",
                                persian = "شرایط استفاده",
                                turkish = "Kullanım Koşulları",
                            ),
                            color = EltetoColors.AccentPrimary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // A plain Text separator that cannot be clicked.
                    Text(
                        text = "·",
                        color = EltetoColors.TextMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    TextButton(
                        onClick = {
                            openPaywallExternalUrl(
                                context = context,
                                url = "https://service.example/privacy/",
                            )
                        },
                    ) {
                        Text(
                            text = localizedString(
                                english = "Privacy Policy",
                                arabic = "سياسة الخصوصية",
                                chinese = "隐私政策",
                                persian = "سیاست حریم خصوصی",
                                turkish = "Gizlilik Politikası",
                            ),
                            color = EltetoColors.AccentPrimary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }

            // While a reward decision is pending, the bottom close button is replaced by a hint
            // that steers the user to choose. The top close control still shows and remains
            // governed by trafficPaywallDismissEnabled. When nothing is pending, this button
            // passes onDismiss directly and relies on enabled alone, without the second check the
            // top control has.
            if (!uiState.isRewardDecisionPending) {
                com.elteto.app.TrafficPaywallActionButton(
                    title = localizedString(
                        english = "Close",
                        arabic = "إغلاق",
                        chinese = "关闭",
                        persian = "بستن",
                        turkish = "Kapat",
                    ),
                    onClick = onDismiss,
                    enabled = uiState.trafficPaywallDismissEnabled,
                    isDestructive = false,
                )
            } else {
                // The hint names the two ways out of the pending step. It is only a label and
                // triggers nothing.
                Text(
                    text = localizedString(
                        english = "Choose Upgrade to Premium or Continue with free traffic to finish this recovery step.",
                        arabic = "اختر الترقية إلى Premium أو المتابعة بالبيانات المجانية لإنهاء خطوة الاستعادة هذه.",
                        chinese = "请选择升级到 Premium，或继续使用免费流量来完成这一步恢复。",
                        persian = "برای تمام کردن این مرحله بازیابی، یکی از «ارتقا به Premium» یا «ادامه با ترافیک رایگان» را انتخاب کن.",
                        turkish = "Bu kurtarma adımını tamamlamak için Premium'a yükseltmeyi veya ücretsiz trafik ile devam etmeyi seçin.",
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = EltetoColors.TextMuted,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
