/*
 * Composables for the account screen's checkout area and Alipay fixed-access notices, plus plain
 * helpers that read a ProfileInfo or a checkout option. showAccountCheckout hosts
 * showCheckoutSection in a ScreenScaffold, and showCheckoutSection draws the checkout card when
 * the state is visible and otherwise falls back to showPaymentNote with the same card styling.
 * showAlipayValidity relies on alipayValidUntil to find an expiry for Stripe alipay_fixed profiles
 * only. It shows the expiry as a localized date and adds a renewal reminder when three or fewer
 * days remain. isPlanAvailable filters card-subscription options out when those are hidden.
 */
package app.session2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.model.DirectCheckoutOption
import app.model.ProfileInfo
import app.model.RouteHelper
import app.ui.theme.AppColors
import app.update.EntryStateFactory
import app.update.ScreenScaffold
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

val CheckoutButtonPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 14.dp)

@Composable
fun showCheckoutSection(
    isRtl: Boolean,
    checkout: DirectCheckoutUiState,
    onStartCheckout: (DirectCheckoutOption, String?) -> Unit,
    onRetryCheckout: () -> Unit,
    onOpenPortal: () -> Unit,
) {
    // Visibility is the only branch here; the whole checkout state and all callbacks go to
    // CheckoutCardContent.
    if (checkout.visible) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = AppColors.card.copy(alpha = 0.38f),
            border = BorderStroke(1.dp, AppColors.outline),
        ) {
            CheckoutCardContent(onStartCheckout, checkout, onOpenPortal, onRetryCheckout, isRtl)
        }
    } else {
        showPaymentNote(isRtl)
    }
}

@Composable
fun showAlipayValidity(profile: ProfileInfo?) {
    val validUntil = alipayValidUntil(profile)
    // Nothing at all is drawn for profiles that are not Stripe alipay_fixed or whose paidUntil is
    // blank.
    if (validUntil != null) {
        // Falls back to the raw timestamp when it cannot be parsed
        val dateLabel = runCatching {
            // The date is converted to the device's time zone, so one instant can show a different
            // calendar day in different zones; the locale for the long date format comes from
            // Localization.
            OffsetDateTime.parse(validUntil)
                .atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Localization.locale()))
        }.getOrElse { validUntil }
        // The five strings are English, Arabic, Chinese, Persian and Turkish text, and dateLabel
        // fills the %s.
        Text(
            text = Localization.t(
                "Alipay 30-day access · valid until %s · no auto-renewal",
                "Alipay لمدة 30 يومًا · صالح حتى %s · دون تجديد تلقائي",
                "支付宝 30 天 · 有效期至 %s · 不自动续费",
                "Alipay ۳۰ روزه · معتبر تا %s · بدون تمدید خودکار",
                "Alipay 30 günlük erişim · %s tarihine kadar geçerli · otomatik yenileme yok",
                dateLabel,
            ),
            modifier = Modifier.testTag("elteto.account.alipay_valid_until"),
            color = AppColors.mutedText,
            style = MaterialTheme.typography.bodySmall,
        )
        val currentTimeMillis = System.currentTimeMillis()
        // Remaining time is rounded up to whole days. With 1 ms left, (1 + 86_399_999) /
        // 86_400_000 = 1; exactly 86_400_000 ms also gives 1, and 86_400_001 ms gives 2. Expired
        // or unparseable timestamps yield null, and counts above 3 are dropped, so the reminder
        // appears only with 1 to 3 days left.
        val daysLeft = alipayValidUntil(profile)?.let { until ->
            runCatching { Instant.parse(until).toEpochMilli() }.getOrNull()
        }?.let { endMs ->
            val remainingMs = endMs - currentTimeMillis
            // Partial days count as a whole day
            if (remainingMs > 0L) ((remainingMs + 86_399_999L) / 86_400_000L).toInt() else null
        }?.takeIf { it <= 3 }
        if (daysLeft != null) {
            Text(
                text = Localization.t(
                    "Your Alipay access ends in %d day(s). Buy again below to keep Premium.",
                    "ينتهي وصول Alipay خلال %d يوم. اشترِ مرة أخرى أدناه للاحتفاظ بـ Premium.",
                    "支付宝套餐还剩 %d 天到期，可在下方续购以保持高级权益。",
                    "دسترسی Alipay تا %d روز دیگر پایان می\u200cیابد. برای حفظ Premium از پایین دوباره بخرید.",
                    "Alipay erişiminiz %d gün içinde sona erecek. Premium'u korumak için aşağıdan yeniden satın alın.",
                    daysLeft,
                ),
                modifier = Modifier.testTag("elteto.account.alipay_renewal_reminder"),
                color = AppColors.mutedText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
fun showPaymentNote(isRtl: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = AppColors.card.copy(alpha = 0.38f),
        border = BorderStroke(1.dp, AppColors.outline),
    ) {
        PaymentNoteContent(isRtl)
    }
}

@Composable
fun showAccountCheckout(
    isRtl: Boolean,
    checkout: DirectCheckoutUiState,
    onStartCheckout: (DirectCheckoutOption, String?) -> Unit,
    onRetryCheckout: () -> Unit,
    onOpenPortal: () -> Unit,
) {
    // The checkout section is hosted in the scaffold built for the ACCOUNT section.
    ScreenScaffold(EntryStateFactory.create(AppSection.ACCOUNT, false)) {
        showCheckoutSection(isRtl, checkout, onStartCheckout, onRetryCheckout, onOpenPortal)
    }
}

fun isStripeCardSubscriptionPastDue(profile: ProfileInfo?): Boolean =
    profile != null &&
        (RouteHelper.isStripeCardSubscription(profile) ||
            profile.metadata["stripe_card_subscription_status"] == "past_due")

/** Trimmed end of a fixed Alipay access period paid through Stripe, or null. */
fun alipayValidUntil(profile: ProfileInfo?): String? {
    // The profile must come from the stripe provider and carry premium_paid_stripe_kind
    // alipay_fixed. Other paid kinds return null even when paidUntil is set.
    val alipayProfile = profile?.takeIf {
        it.provider == "stripe" && (it.metadata["premium_paid_stripe_kind"] as String?) == "alipay_fixed"
    }
    // A paidUntil made only of whitespace counts as absent.
    val trimmed = alipayProfile?.paidUntil?.trim()
    return trimmed?.takeIf { it.isNotEmpty() }
}

fun isPlanAvailable(hideCardSubscriptions: Boolean, option: DirectCheckoutOption): Boolean {
    // With hiding off, every option is available. With it on, only these four exact ids are
    // excluded, so any other id such as card_subscription_weekly still passes.
    if (hideCardSubscriptions) {
        val id = option.id
        if (id == "card_subscription" ||
            id == "card_subscription_monthly" ||
            id == "card_subscription_quarterly" ||
            id == "card_subscription_annual"
        ) {
            return false
        }
    }
    return true
}
