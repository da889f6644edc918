/*
 * Builds the Compose dialog for redeeming a promo code: a code field, scan and redeem buttons,
 * progress cards, an error card with a refresh action, a success card and a history of promo
 * records. All data comes in through PromoUiState and PromoScannerUiState, and every user action
 * goes back out through the caller's callbacks, so the file holds no state of its own beyond
 * scroll position. Error text arrives as short string keys that localizedPromoMessage turns into
 * user-facing text. Timestamps are parsed as ISO offset date-times and reformatted with the app
 * locale, with a fallback to the raw string.
 */
package com.elteto.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoCard
import com.elteto.core.designsystem.EltetoChip
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.designsystem.EltetoSecondaryButton
import com.elteto.core.model.normalizePromoCode
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * Stateless dialog body. Whether buttons are enabled, which progress card appears and which
 * records show are all derived from the two state objects on each recomposition. Code edits,
 * submit, scan, dismiss and refresh are only forwarded to the callbacks, so the caller must feed
 * updated state back in for anything to change.
 */
@Composable
fun PromoRedeemDialog(
    uiState: PromoUiState,
    scanUiState: PromoScannerUiState,
    onDismiss: () -> Unit,
    onCodeChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onScan: () -> Unit,
    onRefreshStatus: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // widthIn comes before fillMaxWidth, so the card fills the available width but stops at 560dp.
    // Its height is held between 420dp and 640dp. The automation-tag modifier sits on this root
    // surface so that the test tag here and any tags inside the dialog become resource ids.
    Surface(
        modifier = modifier
            .enableDialogUiAutomationTags()
            .testTag("elteto.account.redeem.dialog")
            .widthIn(max = 560.dp)
            .fillMaxWidth()
            .heightIn(min = 420.dp, max = 640.dp),
        shape = RoundedCornerShape(28.dp),
        color = EltetoColors.BgCard,
        border = BorderStroke(1.dp, EltetoColors.BorderDefault),
    ) {
        // The height cap above bounds this Column. When the progress, error, success and history
        // cards together pass 640dp, verticalScroll lets them scroll instead of being clipped.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) lets the title block take only the width the close button leaves.
                // Without it, a long description could push the close button out of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        text = localizedString("Redeem Code", "استرداد الرمز", "兑换码", "ردیم کد", "Kodu Kullan"),
                        style = MaterialTheme.typography.titleLarge,
                        color = EltetoColors.TextPrimary,
                    )
                    Text(
                        text = localizedString(
                            "Enter a promo code or scan a QR code to unlock Premium access.",
                            "أدخل رمزًا ترويجيًا أو امسح رمز QR لفتح وصول Premium.",
                            "输入兑换码或扫描二维码，激活 Premium 权益。",
                            "کد پرومو را وارد کن یا QR را اسکن کن تا دسترسی Premium باز شود.",
                            "Premium erişimini açmak için promo kodu girin veya QR tarayın.",
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = EltetoColors.TextSecondary,
                    )
                }
                // The close control is a clickable circular Surface that calls onDismiss. It does
                // not check isSubmitting, so it stays usable while a redemption is in flight.
                Surface(
                    shape = CircleShape,
                    color = EltetoColors.BgPrimary.copy(alpha = 0.52f),
                    border = BorderStroke(1.dp, EltetoColors.BorderDefault),
                    onClick = onDismiss,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = null,
                        tint = EltetoColors.TextPrimary,
                        modifier = Modifier.padding(12.dp),
                    )
                }
            }

            // The field shows and edits the raw code exactly as the caller stores it.
            // Normalization is applied only when deciding whether Redeem is enabled.
            OutlinedTextField(
                value = uiState.code,
                onValueChange = onCodeChange,
                label = { Text("Promo code") },
                placeholder = { Text("XXXX-XXXX") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )

            // Shown while the scanner is being prepared. Title and message come from scanUiState
            // when present and fall back to the built-in download texts when either is null.
            if (scanUiState.isPreparing) {
                PromoProgressCard(
                    title = scanUiState.title ?: localizedString("Preparing scanner", "يتم تجهيز الماسح", "正在准备扫码组件", "اسکنر در حال آماده‌سازی است", "Tarayıcı hazırlanıyor"),
                    message = scanUiState.message ?: localizedString("Downloading the QR scanning component for first use. Keep this sheet open.", "يتم تنزيل مكوّن مسح QR لأول استخدام. اترك هذه النافذة مفتوحة.", "首次使用需要下载扫码组件，请保持此窗口打开。", "برای اولین استفاده، مؤلفه اسکن QR در حال دانلود است. این پنجره را باز نگه دار.", "İlk kullanım için QR tarama bileşeni indiriliyor. Bu pencereyi açık bırakın."),
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Scanning is blocked while a redemption is submitting or the scanner is still
                // preparing. This stops a second scan from starting on top of either.
                EltetoSecondaryButton(
                    text = localizedString("Scan QR", "مسح QR", "扫描二维码", "اسکن QR", "QR Tara"),
                    onClick = onScan,
                    enabled = !uiState.isSubmitting && !scanUiState.isPreparing,
                    modifier = Modifier.weight(1f),
                )
                // The label switches to the in-progress text while isSubmitting is true, and the
                // same flag disables the button, which prevents double submits.
                EltetoPrimaryButton(
                    text = if (uiState.isSubmitting) {
                        localizedString("Redeeming...", "جارٍ الاسترداد...", "兑换中...", "در حال ردیم...", "Kullanılıyor...")
                    } else {
                        localizedString("Redeem", "استرداد", "兑换", "ردیم", "Kullan")
                    },
                    onClick = onSubmit,
                    enabled = !uiState.isSubmitting &&
                        uiState.cooldownSecondsRemaining == 0 &&
                        normalizePromoCode(uiState.code).isNotEmpty(),
                    modifier = Modifier.weight(1f),
                )
            }

            when {
                // Only the first matching branch of this when is shown. Validation of a scanned
                // code therefore takes precedence over the status-loading card when both flags are
                // set.
                uiState.isSubmittingScannedCode -> {
                    PromoProgressCard(
                        title = localizedString("Code detected", "تم اكتشاف الرمز", "已识别兑换码", "کد شناسایی شد", "Kod algılandı"),
                        message = localizedString("Validating your redemption, please wait...", "يتم التحقق من الاسترداد، يرجى الانتظار...", "正在验证兑换结果，请稍候...", "در حال اعتبارسنجی ردیم، لطفاً صبر کنید...", "Kullanım doğrulanıyor, lütfen bekleyin..."),
                    )
                }
                // The loading card appears only on a first load, before any status exists. Later
                // refreshes keep showing the existing records without this card.
                uiState.isLoadingStatus && uiState.status == null -> {
                    PromoProgressCard(
                        title = localizedString("Loading status", "جارٍ تحميل الحالة", "加载状态中", "در حال بارگذاری وضعیت", "Durum yükleniyor"),
                        message = localizedString(
                            "Fetching your latest promo access and summary data.",
                            "يتم جلب أحدث بيانات الوصول الترويجي والملخص.",
                            "正在拉取最新促销权益和摘要数据。",
                            "جدیدترین داده‌های پرومو و خلاصه در حال دریافت است.",
                            "En son promo erişimi ve özet verileri alınıyor.",
                        ),
                    )
                }
            }

            // Any non-null error message produces this card, and its text is mapped through
            // localizedPromoMessage. Refresh is disabled while isLoadingStatus is true, so
            // repeated taps cannot start overlapping status loads.
            uiState.errorMessage?.let { message ->
                EltetoCard(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = localizedPromoMessage(message),
                        style = MaterialTheme.typography.bodySmall,
                        color = EltetoColors.TextSecondary,
                    )
                    EltetoSecondaryButton(
                        text = localizedString("Refresh", "تحديث", "刷新", "نوسازی", "Yenile"),
                        onClick = onRefreshStatus,
                        enabled = !uiState.isLoadingStatus,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // The success card depends only on successState, so it can appear together with the
            // error card if both are set.
            uiState.successState?.let { success ->
                PromoSuccessCard(successState = success)
            }

            // The history section always renders at the bottom, whatever the submit or scan state.
            PromoStatusRecords(state = uiState)
        }
    }
}

/**
 * testTagsAsResourceId is still marked experimental in Compose UI, which is why the opt-in is
 * needed.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.enableDialogUiAutomationTags(): Modifier = semantics {
    // Setting this in semantics exposes the testTag strings of this node and its descendants as
    // resource ids, so UI Automator can find the dialog and its children by id.
    testTagsAsResourceId = true
}

/**
 * Card with a small spinner next to a title and message, shared by the scanner-preparing,
 * code-detected and status-loading states.
 */
@Composable
private fun PromoProgressCard(title: String, message: String) {
    EltetoCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                strokeWidth = 2.5.dp,
            )
            // weight(1f) gives the text column the space left after the 22dp spinner, so long
            // messages wrap instead of overflowing the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall,
                    color = EltetoColors.TextPrimary,
                )
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodySmall,
                    color = EltetoColors.TextSecondary,
                )
            }
        }
    }
}

/**
 * isActiveNow chooses between an "activated" line and a "starts after your current plan" line.
 * successState.message is then shown exactly as supplied, with no mapping through
 * localizedPromoMessage.
 */
@Composable
private fun PromoSuccessCard(successState: PromoRedeemSuccessState) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = EltetoColors.StatusConnected.copy(alpha = 0.12f),
        border = BorderStroke(1.dp, EltetoColors.StatusConnected.copy(alpha = 0.22f)),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = localizedString("Reward unlocked", "تم فتح المكافأة", "奖励已解锁", "پاداش باز شد", "Ödül açıldı"),
                style = MaterialTheme.typography.titleSmall,
                color = EltetoColors.TextPrimary,
            )
            Text(
                text = if (successState.isActiveNow) {
                    localizedString("Premium has been activated.", "تم تفعيل Premium.", "Premium 已激活。", "Premium فعال شد.", "Premium etkinleştirildi.")
                } else {
                    localizedString("Redemption saved. Premium will start after your current plan ends.", "تم حفظ الاسترداد. سيبدأ Premium بعد انتهاء خطتك الحالية.", "兑换已保存，Premium 将在当前计划结束后开始。", "ردیم ذخیره شد. Premium بعد از پایان پلن فعلی شروع می‌شود.", "Kullanım kaydedildi. Premium mevcut plan bitince başlayacak.")
                },
                style = MaterialTheme.typography.bodySmall,
                color = EltetoColors.StatusConnected,
            )
            Text(
                text = successState.message,
                style = MaterialTheme.typography.bodySmall,
                color = EltetoColors.TextSecondary,
            )
        }
    }
}

/**
 * Lists the active gift and the post-trial summary as separate cards when present. It falls back
 * to an empty-history card only when neither is present and no load is running.
 */
@Composable
private fun PromoStatusRecords(state: PromoUiState) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = localizedString("Redemption History", "سجل الاسترداد", "兑换记录", "سابقه ردیم", "Kullanım Geçmişi"),
            style = MaterialTheme.typography.titleMedium,
            color = EltetoColors.TextPrimary,
        )

        state.activePromo?.let { active ->
            PromoRecordCard(
                title = localizedString("Active Premium Gift", "هدية Premium النشطة", "生效中的 Premium 礼包", "هدیه Premium فعال", "Aktif Premium Hediyesi"),
                accent = EltetoColors.StatusConnected,
            ) {
                Text(
                    text = active.planName,
                    style = MaterialTheme.typography.titleSmall,
                    color = EltetoColors.TextPrimary,
                )
                // durationDays fills the %d slot, so a value of 30 gives "30-day Premium" in
                // English.
                Text(
                    text = localizedTemplate("%d-day Premium", "Premium لمدة %d يومًا", "%d 天 Premium", "Premium %d روزه", "%d günlük Premium", active.durationDays),
                    style = MaterialTheme.typography.bodySmall,
                    color = EltetoColors.StatusConnected,
                )
                // expiresAt goes through formatPromoDate, so a string that does not parse is shown
                // as it came in.
                Text(
                    text = localizedTemplate("Expires %s", "ينتهي %s", "到期于 %s", "پایان %s", "%s tarihinde biter", formatPromoDate(active.expiresAt)),
                    style = MaterialTheme.typography.bodySmall,
                    color = EltetoColors.TextSecondary,
                )
            }
        }

        // Rendered whenever pendingSummary is non-null. This is independent of activePromo, so
        // both cards can appear together.
        state.pendingSummary?.let { pending ->
            PromoRecordCard(
                title = localizedString("Your Premium trial has ended", "انتهت تجربة Premium", "您的 Premium 体验已结束", "تجربه Premium شما تمام شد", "Premium denemeniz sona erdi"),
                accent = EltetoColors.AccentPrimary,
            ) {
                // The arguments must stay in %s then %d order to match every language's template:
                // the traffic label first, then the server count. The traffic label is built with
                // the current app locale.
                Text(
                    text = localizedTemplate(
                        "During your trial, you used %s of data across %d servers.",
                        "خلال التجربة استخدمت %s من البيانات عبر %d خوادم.",
                        "体验期间，您共使用了 %s 流量，覆盖 %d 个服务器。",
                        "در دوره آزمایشی %s ترافیک روی %d سرور مصرف شد.",
                        "Deneme sırasında %s veri kullandınız ve %d sunucuya bağlandınız.",
                        pending.trafficUsedDuring.asTrafficLabel(currentAppLocale()),
                        pending.serversUsedCount,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = EltetoColors.TextSecondary,
                )
                // The expiry time is shown on its own line, without the "Expires" prefix used in
                // the active card.
                Text(
                    text = formatPromoDate(pending.expiredAt),
                    style = MaterialTheme.typography.bodySmall,
                    color = EltetoColors.TextSecondary,
                )
            }
        }

        // The isLoadingStatus check keeps the "no redeemed code" text from flashing before the
        // first status arrives. During loading only the section header is shown here.
        if (state.activePromo == null && state.pendingSummary == null && !state.isLoadingStatus) {
            EltetoCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = localizedString("No redeemed code yet.", "لا يوجد رمز مستخدم بعد.", "尚未使用兑换码。", "هنوز کدی استفاده نشده است.", "Henüz kullanılmış bir kod yok."),
                    style = MaterialTheme.typography.bodySmall,
                    color = EltetoColors.TextSecondary,
                )
            }
        }
    }
}

/**
 * Shared frame for history entries: a title, a "Promo" chip tinted from accent, a divider, then
 * the caller's content.
 */
@Composable
private fun PromoRecordCard(
    title: String,
    accent: Color,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = EltetoColors.BgPrimary.copy(alpha = 0.46f),
        border = BorderStroke(1.dp, EltetoColors.BorderDefault),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall,
                    color = EltetoColors.TextPrimary,
                )
                // One accent color gives the chip's text color plus a 12% container fill and a 25%
                // border, so each caller passes only a single color.
                EltetoChip(
                    text = localizedString("Promo", "ترويجي", "促销", "پرومو", "Promo"),
                    accentColor = accent,
                    containerColor = accent.copy(alpha = 0.12f),
                    borderColor = accent.copy(alpha = 0.25f),
                )
            }
            HorizontalDivider(color = EltetoColors.BorderDefault)
            // The content lambda runs inside this Column, so each Text a caller emits is stacked
            // with the 8dp spacing.
            content()
        }
    }
}

/**
 * Turns an error key into user-facing text. The key is trimmed and lowercased before matching, so
 * " INVALID_CODE " selects the invalid-code text. Any key not listed, including free-form text,
 * falls through to the generic "unable to redeem" message, so raw input is never shown to the
 * user.
 */
@Composable
fun localizedPromoMessage(message: String): String {
    return when (message.trim().lowercase()) {
        "rate_limited" -> localizedString(
            "Too many attempts. Please wait and try again.",
            "محاولات كثيرة جدًا. انتظر ثم حاول مرة أخرى.",
            "请求过于频繁，请稍后再试。",
            "تلاش‌های زیاد. کمی صبر کنید و دوباره تلاش کنید.",
            "Çok fazla deneme. Lütfen bekleyip tekrar deneyin.",
        )
        "empty" -> localizedString(
            "Please enter a promo code.",
            "يرجى إدخال رمز ترويجي.",
            "请输入兑换码。",
            "لطفاً کد پرومو را وارد کنید.",
            "Lütfen promo kodu girin.",
        )
        "invalid_code" -> localizedString(
            "This promo code is invalid.",
            "هذا الرمز الترويجي غير صالح.",
            "兑换码无效。",
            "این کد پرومو نامعتبر است.",
            "Bu promo kodu geçersiz.",
        )
        "code_expired" -> localizedString(
            "This promo code has expired.",
            "انتهت صلاحية هذا الرمز الترويجي.",
            "兑换码已过期。",
            "این کد پرومو منقضی شده است.",
            "Bu promo kodunun süresi dolmuş.",
        )
        "quota_exhausted" -> localizedString(
            "This promo code is no longer available.",
            "هذا الرمز الترويجي لم يعد متاحًا.",
            "兑换码已被领完。",
            "این کد پرومو دیگر در دسترس نیست.",
            "Bu promo kodu artık kullanılamıyor.",
        )
        "already_redeemed" -> localizedString(
            "You have already used this promo code.",
            "لقد استخدمت هذا الرمز الترويجي بالفعل.",
            "您已使用过此兑换码。",
            "این کد پرومو را قبلاً استفاده کرده‌اید.",
            "Bu promo kodunu zaten kullandınız.",
        )
        "promo_status_load_failed" -> localizedString(
            "Unable to load promo status right now.",
            "تعذر تحميل حالة الرمز الترويجي الآن.",
            "当前无法加载促销状态。",
            "در حال حاضر امکان بارگذاری وضعیت پرومو نیست.",
            "Promo durumu şu anda yüklenemiyor.",
        )
        else -> localizedString(
            "Unable to redeem this code right now. Please try again.",
            "تعذر استرداد هذا الرمز الآن. يرجى المحاولة لاحقًا.",
            "当前无法完成兑换，请稍后重试。",
            "در حال حاضر امکان ردیم این کد نیست. دوباره تلاش کنید.",
            "Bu kod şu anda kullanılamıyor. Lütfen tekrar deneyin.",
        )
    }
}

/**
 * Parses an ISO-8601 timestamp with an offset and prints it as month abbreviation, day, and
 * 24-hour time in the app locale. The time keeps the string's own offset and is not converted to
 * the device zone. If parsing throws, runCatching swallows the exception and the original string
 * is returned unchanged.
 */
@Composable
private fun formatPromoDate(value: String): String {
    return runCatching {
        OffsetDateTime.parse(value)
            .format(DateTimeFormatter.ofPattern("MMM d, HH:mm", currentAppLocale()))
    }.getOrDefault(value)
}
