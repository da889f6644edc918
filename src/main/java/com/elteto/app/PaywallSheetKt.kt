/*
 * Draws the selectable list of paywall plans and turns error and notice kinds into user-facing
 * text. PaywallPlansSection holds no selection state: it reads selectedPlanId from the caller and
 * reports taps through onPlanSelected, so the highlight changes only when the caller passes the
 * new id back. The two resolve functions map enum kinds to localized strings; both are composable,
 * so they can only be called during composition.
 */
package com.elteto.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoChip
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.model.PaywallPackage
import com.elteto.core.model.PaywallPackageType

// The list of plan cards. Each card is a tappable surface showing the plan title,
// a badge for the annual plan, the billing period and the price.
@Composable
internal fun PaywallPlansSection(
    packages: List<PaywallPackage>,
    selectedPlanId: String?,
    onPlanSelected: (String) -> Unit,
) {
    // The cards stack with 10.dp gaps. An empty packages list draws an empty column with no
    // placeholder.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Selection compares identifiers only, so two packages sharing an identifier would both
        // appear selected, and tapping either would report the same id.
        packages.forEach { paywallPackage ->
            val isSelected = paywallPackage.identifier == selectedPlanId
            // The whole card is the tap target. Selection is shown three ways: background alpha
            // 0.26 instead of 0.14, a 2.dp border instead of 1.dp, and the accent border colour
            // instead of the default one.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onPlanSelected(paywallPackage.identifier) },
                shape = RoundedCornerShape(18.dp),
                color = EltetoColors.BgPrimary.copy(alpha = if (isSelected) 0.26f else 0.14f),
                border = BorderStroke(
                    width = if (isSelected) 2.dp else 1.dp,
                    color = if (isSelected) EltetoColors.AccentPrimary else EltetoColors.BorderDefault,
                ),
            ) {
                // SpaceBetween pushes the price to the right edge, while the text column on the
                // left fills whatever width the price leaves.
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives this column only the space left after the price is
                    // measured. A long title therefore wraps instead of pushing the price off the
                    // card.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // ifBlank also covers whitespace-only titles. For example, a title of
                            // "  " on an ANNUAL package shows the localized name for the annual
                            // type instead.
                            Text(
                                text = paywallPackage.title.ifBlank { localizedPaywallPackageType(paywallPackage.packageType) },
                                color = EltetoColors.TextPrimary,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // The badge depends only on packageType, not on price comparison.
                            // Every ANNUAL package gets it, whether or not it is selected.
                            if (paywallPackage.packageType == PaywallPackageType.ANNUAL) {
                                // The five localizedString arguments follow the same order in
                                // every call in this file: English, Arabic, Chinese, Persian,
                                // Turkish.
                                EltetoChip(
                                    text = localizedString("Best Value", "أفضل قيمة", "最超值", "بهترین ارزش", "En İyi Değer"),
                                    borderColor = EltetoColors.AccentPrimary,
                                    containerColor = EltetoColors.AccentPrimary.copy(alpha = 0.24f),
                                    contentColor = EltetoColors.AccentPrimary.copy(alpha = 0.12f),
                                )
                            }
                        }
                        // The period line is derived from packageType alone. Packages of the same
                        // type show identical period text.
                        Text(
                            text = localizedPaywallPackagePeriod(paywallPackage.packageType),
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // priceText is shown exactly as stored, with no formatting or currency
                    // handling here.
                    Text(
                        text = paywallPackage.priceText,
                        color = EltetoColors.TextPrimary,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
            }
        }
    }
}

/**
 * The when is used as an expression, so it must be exhaustive. Adding a constant to
 * PaywallErrorKind stops compilation until a branch is added here. The nullable parameter is why
 * the null branch exists.
 */
@Composable
internal fun resolvePaywallErrorMessage(kind: PaywallErrorKind?, fallbackMessage: String?): String =
    when (kind) {
        // With no kind, a caller-supplied message wins over the generic text. Only this branch and
        // ACTION_FAILED read fallbackMessage; every other kind ignores it.
        null -> fallbackMessage ?: localizedString(
            "Something went wrong.",
            "حدث خطأ ما.",
            "发生了一些问题。",
            "مشکلی پیش آمد.",
            "Bir şeyler ters gitti."
        )
        // This text names the build key to set, so it reads as guidance for whoever is testing
        // purchases rather than for end users.
        PaywallErrorKind.CONFIGURATION_MISSING -> localizedString(
            "This build is missing the Android RevenueCat key. Set ELTETO_REVENUECAT_ANDROID_API_KEY and reinstall the app before testing purchases.",
            "يفتقد هذا الإصدار مفتاح RevenueCat الخاص بـ Android. قم بتعيين ELTETO_REVENUECAT_ANDROID_API_KEY وأعد تثبيت التطبيق قبل اختبار الشراء.",
            "当前构建缺少 Android RevenueCat key。请设置 ELTETO_REVENUECAT_ANDROID_API_KEY 后重新安装应用，再测试购买链路。",
            "این بیلد کلید RevenueCat اندروید را ندارد. پیش از تست خرید، ELTETO_REVENUECAT_ANDROID_API_KEY را تنظیم و برنامه را دوباره نصب کن.",
            "Bu derlemede Android RevenueCat anahtarı yok. Satın almaları test etmeden önce ELTETO_REVENUECAT_ANDROID_API_KEY ayarlayıp uygulamayı yeniden yükleyin."
        )
        // The text tells the user to refresh the profile first, meaning the purchase is expected
        // to fail again until identity data is available.
        PaywallErrorKind.IDENTITY_UNAVAILABLE -> localizedString(
            "The account identity is not ready yet. Refresh profile data and retry the purchase flow.",
            "هوية الحساب ليست جاهزة بعد. حدّث بيانات الملف الشخصي ثم أعد المحاولة.",
            "账户身份尚未准备完成。请先刷新资料，再重试购买流程。",
            "هویت حساب هنوز آماده نیست. ابتدا داده‌های پروفایل را تازه‌سازی کن و دوباره تلاش کن.",
            "Hesap kimliği henüz hazır değil. Önce profil verilerini yenileyip tekrar deneyin."
        )
        // Any fallbackMessage passed alongside LOAD_FAILED is discarded in favour of this fixed
        // text.
        PaywallErrorKind.LOAD_FAILED -> localizedString(
            "Premium plans could not be loaded right now.",
            "تعذر تحميل خطط Premium حالياً.",
            "当前无法加载 Premium 方案。",
            "در حال حاضر امکان بارگیری پلن‌های Premium وجود ندارد.",
            "Premium planları şu anda yüklenemedi."
        )
        // Here fallbackMessage, when non-null, replaces the generic purchase-failure text. A
        // specific failure description therefore reaches the user.
        PaywallErrorKind.ACTION_FAILED -> fallbackMessage ?: localizedString(
            "The purchase action failed. Please try again.",
            "فشل إجراء الشراء. يرجى المحاولة مرة أخرى.",
            "购买操作失败，请重试。",
            "اقدام خرید ناموفق بود. دوباره تلاش کن.",
            "Satın alma işlemi başarısız oldu. Lütfen tekrar deneyin."
        )
    }

/**
 * Unlike the error resolver, the kind is non-null and there is no fallback message, so every
 * notice maps to exactly one fixed localized string. The when is exhaustive, so a new
 * PaywallNoticeKind needs a branch here.
 */
@Composable
internal fun resolvePaywallNoticeMessage(kind: PaywallNoticeKind): String =
    when (kind) {
        // Worded to reassure the user that cancelling left the account unchanged.
        PaywallNoticeKind.PURCHASE_CANCELLED -> localizedString(
            "Purchase cancelled. No changes were made to this account.",
            "تم إلغاء الشراء. لم يتم إجراء أي تغييرات على هذا الحساب.",
            "购买已取消，当前账户未发生变更。",
            "خرید لغو شد. تغییری در این حساب ایجاد نشد.",
            "Satın alma iptal edildi. Bu hesapta hiçbir değişiklik yapılmadı."
        )
        // The pending text tells the user that Premium unlocks only after payment confirmation, so
        // nothing is granted at this point.
        PaywallNoticeKind.PURCHASE_PENDING -> localizedString(
            "Google Play marked this purchase as pending. Premium access will unlock after the payment is confirmed.",
            "وضع Google Play هذا الشراء في حالة انتظار. سيتم فتح Premium بعد تأكيد الدفع.",
            "Google Play 将这笔购买标记为待处理，付款确认后才会解锁 Premium。",
            "Google Play این خرید را در وضعیت pending قرار داده است. پس از تأیید پرداخت، Premium باز می‌شود.",
            "Google Play bu satın alımı beklemede olarak işaretledi. Ödeme onaylandıktan sonra Premium açılacak."
        )
        // Points the user to retrying or restoring purchases, because the purchase was received
        // but Premium is not yet active.
        PaywallNoticeKind.PURCHASE_NOT_ACTIVATED -> localizedString(
            "The purchase was received, but Premium has not been activated yet. Try again in a moment or use restore purchases.",
            "تم استلام الشراء، لكن Premium لم يتم تفعيله بعد. أعد المحاولة بعد قليل أو استخدم استعادة المشتريات.",
            "购买已收到，但 Premium 还未激活。请稍后重试，或使用恢复购买。",
            "خرید دریافت شد اما Premium هنوز فعال نشده است. کمی بعد دوباره تلاش کن یا از بازیابی خریدها استفاده کن.",
            "Satın alma alındı ancak Premium henüz etkinleşmedi. Biraz sonra tekrar deneyin veya satın alımları geri yükleyin."
        )
        // Reported when a restore finds no active purchases. The text refers to the Google Play
        // account rather than the app account.
        PaywallNoticeKind.RESTORE_EMPTY -> localizedString(
            "No active purchases were found for this Google Play account.",
            "لم يتم العثور على مشتريات نشطة لهذا الحساب في Google Play.",
            "当前 Google Play 账号下未发现可恢复的有效购买。",
            "برای این حساب Google Play خرید فعالی پیدا نشد.",
            "Bu Google Play hesabı için etkin satın alım bulunamadı."
        )
    }
