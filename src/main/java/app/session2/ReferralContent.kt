/*
 * Compose views of the referral feature, drawn only from the ReferralUiState passed in, with user
 * actions sent out through callbacks. ReferralContent draws just the action buttons.
 * ReferralRewardsCard builds a fuller card: a title with an arrow to details, stats and milestone
 * chips, a hint about the next milestone, the action buttons, the user's code and an optional
 * error line. Every visible string is chosen by Localization from five language variants given in
 * the same order each time. Both views hide Share and Copy Code when the code is blank.
 */
package app.session2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.main.ReferralScreens
import app.theme.CardBorder
import app.theme.CardSurface
import app.theme.ErrorText
import app.theme.TextPrimary
import app.theme.TextSecondary

/**
 * Draws only the action buttons. With a blank code it renders an empty FlowRow.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReferralContent(
    state: ReferralUiState,
    onShare: () -> Unit,
    onCopyCode: () -> Unit,
    onCopyLink: () -> Unit,
) {
    // FlowRow moves buttons onto a new line when they don't fit, with a 10dp gap both across and
    // down.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A code that is empty or only whitespace hides Share and Copy Code, since there would be
        // nothing to share or copy.
        if (state.code.isNotBlank()) {
            ReferralScreens.ActionButton(Localization.localizedText("Share","مشاركة","分享","اشتراک\u200cگذاری","Paylaş"), onShare)
            ReferralScreens.ActionButton(Localization.localizedText("Copy Code","نسخ الرمز","复制邀请码","کپی کد","Kodu Kopyala"), onCopyCode)
        }

        if (state.code.isNotBlank()) {
            // A null referral gives a null link, and so does a referral whose link field is null.
            val referralLink = state.referral?.link
            // Copy Link needs both a non-blank code and a link that is neither null nor blank. A
            // state with a code but no referral shows only two buttons.
            if (!referralLink.isNullOrBlank()) {
                ReferralScreens.ActionButton(Localization.localizedText("Copy Link","نسخ الرابط","复制链接","کپی لینک","Bağlantıyı Kopyala"), onCopyLink)
            }
        }
    }
}

/**
 * Full referral card. Both the arrow and the Details button call onOpenDetails.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReferralRewardsCard(
    state: ReferralUiState,
    onOpenDetails: () -> Unit,
    onShare: () -> Unit,
    onCopyCode: () -> Unit,
) {
    EltetoCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the text column take the width left over, so the round arrow button
            // stays at the end even when the description wraps.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    Localization.localizedText("Referral Rewards","مكافآت الدعوات","邀请奖励","پاداش دعوت","Davet Ödülleri"),
                    color = TextPrimary,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    Localization.localizedText(
                        "Invite friends and unlock extra premium days as they complete signup.",
                        "ادعُ أصدقاءك وافتح أيام Premium إضافية عند اكتمال تسجيلهم.",
                        "邀请好友完成注册后，可解锁额外 Premium 天数。",
                        "دوستانت را دعوت کن و با کامل شدن ثبت\u200cنام\u200cشان روزهای Premium بیشتری بگیر.",
                        "Arkadaşlarınızı davet edin, kayıtları tamamlandıkça ek Premium günleri açın.",
                    ),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Clickable circular surface. Tapping it opens the details, the same as the Details
            // button lower down.
            Surface(
                onClick = onOpenDetails,
                shape = CircleShape,
                color = CardSurface.copy(alpha = 0.56f),
                border = BorderStroke(1.dp, CardBorder),
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
            }
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Stats chips and milestone chips sit in separate FlowRows, so each group wraps on its
            // own lines.
            ReferralStatsChips(state)
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ReferralMilestoneChips(state)
        }

        val activeCount = state.completedReferralCount
        // Takes the first milestone in list order whose count is above the completed count.
        // Example: with 3 completed and milestone counts 1, 5, 10, the result is 5.
        val nextMilestone = state.milestones.firstOrNull { it.count > activeCount }
        // When no milestone count is above the completed count, the hint is left out.
        if (nextMilestone != null) {
            // Continuing the example: 5 − 3 gives 2 more referrals needed, shown together with
            // that milestone's rewardDays.
            val remaining = (nextMilestone.count - state.completedReferralCount).coerceAtLeast(0)
            Text(
                Localization.localizedFormat(
                    "%d more completed referrals unlock %d extra premium days.",
                    "هناك %d إحالات مكتملة متبقية لفتح %d أيام Premium إضافية.",
                    "还差 %d 个完成邀请即可解锁 %d 天额外 Premium。",
                    "با %d دعوت تکمیل\u200cشده دیگر، %d روز Premium اضافی باز می\u200cشود.",
                    "%d tamamlanmış davet daha, %d ek Premium gün açar.",
                    remaining,
                    nextMilestone.rewardDays,
                ),
                color = TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (state.code.isNotBlank()) {
                ReferralScreens.ActionButton(Localization.localizedText("Share","مشاركة","分享","اشتراک\u200cگذاری","Paylaş"), onShare)
                ReferralScreens.ActionButton(Localization.localizedText("Copy Code","نسخ الرمز","复制邀请码","کپی کد","Kodu Kopyala"), onCopyCode)
            }
            // Details appears even when the code is blank, so the details stay reachable before a
            // code exists.
            ReferralScreens.ActionButton(Localization.localizedText("Details","التفاصيل","详情","جزئیات","Detaylar"), onOpenDetails)
        }

        val code = state.code
        // A blank code is shown as a localized "not available yet" text instead of an empty
        // string.
        val shownCode = code.ifBlank { Localization.localizedText("Not available yet","غير متاح بعد","暂不可用","هنوز در دسترس نیست","Henüz yok") }
        Text(
            Localization.localizedFormat("My code: %s", "رمزي: %s", "我的邀请码：%s", "کد من: %s", "Kodum: %s", shownCode),
            color = TextPrimary,
            style = MaterialTheme.typography.labelLarge,
        )

        // When there is no error, this returns from the card's content lambda, so nothing after it
        // renders. Any new element must go above this line, or it will disappear whenever there is
        // no error.
        val errorMessage = state.errorMessage ?: return@EltetoCard
        Text(
            ReferralScreens.localizedMessage(errorMessage),
            color = ErrorText,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
