/*
 * Turns a ReactivationUiState into localized dialog text and shows it as a Compose AlertDialog
 * whose buttons depend on the stage. reactivationPresentationModel builds every string and the
 * primary button tag in one pass. It uses unavailableMessage for the unavailable-stage text and
 * formatReactivationExpiry for the expiry date. ReactivationDialog calls it with the current app
 * locale, then picks which labels and buttons to show and sends clicks to the caller's callbacks.
 * Two small functions at the end combine the distribution channel and the growth flags into a
 * client-side gate and a remote gate.
 */
package com.elteto.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Maps state to strings without touching composition, so it can run outside a composable; the
 * locale defaults to US. It builds every action label whatever the stage, and the dialog decides
 * which ones appear.
 */
internal fun reactivationPresentationModel(
    state: ReactivationUiState,
    locale: Locale = Locale.US
): ReactivationPresentationModel {
    // Every string in this function goes through this helper, which picks one of five translations
    // for the app language derived from the locale.
    fun text(
        en: String,
        ar: String,
        zh: String,
        fa: String,
        tr: String
    ): String = appLocalizedString(localeToAppLanguage(locale), en, ar, zh, fa, tr)

    val offer = state.offer
    // Once claimed, only the server-granted amount is shown; otherwise fall back to the offer's reward.
    val reward = when {
        // When the stage is CLAIMED and grantedRewardBytes is null, the result is null. The reward
        // label then ends up empty instead of showing the offer's amount.
        state.stage == ReactivationStage.CLAIMED -> state.grantedRewardBytes
        // In every other stage, a granted amount still wins over offer.rewardBytes.
        state.grantedRewardBytes != null -> state.grantedRewardBytes
        else -> offer?.rewardBytes
    }?.asTrafficLabel(locale)

    val isClaimed = state.stage == ReactivationStage.CLAIMED
    // A non-blank offer title wins in every stage. The stage-specific titles below appear only
    // when the offer is null or its title is blank, so a CLAIMED dialog for a titled offer keeps
    // that title.
    val title = offer?.title?.takeIf { it.isNotBlank() } ?: when {
        isClaimed -> text("Reward claimed", "تم استلام المكافأة", "奖励已领取", "پاداش دریافت شد", "Ödül alındı")
        state.stage == ReactivationStage.UNAVAILABLE -> text("Offer unavailable", "العرض غير متاح", "奖励不可用", "پیشنهاد در دسترس نیست", "Teklif kullanılamıyor")
        state.stage == ReactivationStage.RECOVERABLE_ERROR -> text("Unable to refresh offer", "تعذر تحديث العرض", "暂时无法刷新奖励", "به‌روزرسانی پیشنهاد ممکن نیست", "Teklif yenilenemedi")
        else -> text("Welcome back offer", "عرض ترحيبي بالعودة", "欢迎回来专属奖励", "پیشنهاد بازگشت", "Geri dönüş teklifi")
    }
    // Unlike the title, the message is chosen by stage first. Offer text can only replace the
    // default at OFFER_READY.
    val message = when (state.stage) {
        ReactivationStage.CLAIMED -> text(
            "Your server-confirmed reward is ready. Connect when you choose.",
            "مكافأتك المؤكدة من الخادم جاهزة. اتصل عندما تريد.",
            "服务器已确认奖励到账，可在需要时手动连接。",
            "پاداش تأییدشده سرور آماده است؛ هر زمان خواستید متصل شوید.",
            "Sunucu onaylı ödülünüz hazır. İstediğinizde bağlanın."
        )
        // The unavailable text depends on the error category, so expiry, account restriction and
        // eligibility changes get separate wording.
        ReactivationStage.UNAVAILABLE -> unavailableMessage(state.errorCategory, locale)
        // A CLAIM retry gets its own wording because the earlier claim's outcome is unknown. Any
        // other retry action, including null, gets the refresh wording.
        ReactivationStage.RECOVERABLE_ERROR -> when (state.retryAction) {
            ReactivationRetryAction.CLAIM -> text(
                "The claim result is not confirmed yet. Try the same claim again.",
                "لم يتم تأكيد نتيجة الاستلام بعد. أعد محاولة الاستلام نفسه.",
                "领取结果尚未确认，请重试同一次领取。",
                "نتیجه دریافت هنوز تأیید نشده است؛ همان دریافت را دوباره امتحان کنید.",
                "Alım sonucu henüz doğrulanmadı. Aynı alımı tekrar deneyin."
            )
            else -> text(
                "The offer could not be refreshed. Try again.",
                "تعذر تحديث العرض. حاول مرة أخرى.",
                "奖励暂时无法刷新，请重试。",
                "پیشنهاد به‌روزرسانی نشد؛ دوباره تلاش کنید.",
                "Teklif yenilenemedi. Tekrar deneyin."
            )
        }
        ReactivationStage.RESOLVING -> text(
            "Checking this offer with the server…",
            "جارٍ التحقق من العرض مع الخادم…",
            "正在向服务器核验此奖励…",
            "در حال بررسی پیشنهاد با سرور…",
            "Teklif sunucuda doğrulanıyor…"
        )
        ReactivationStage.AUTHENTICATION_REQUIRED -> text(
            "Log in to verify and claim this offer.",
            "سجّل الدخول للتحقق من العرض واستلامه.",
            "登录后即可验证并领取此奖励。",
            "برای تأیید و دریافت پیشنهاد وارد شوید.",
            "Teklifi doğrulayıp almak için giriş yapın."
        )
        // A blank or missing offer message falls back to the built-in one-time claim text.
        ReactivationStage.OFFER_READY -> offer?.message?.takeIf { it.isNotBlank() } ?: text(
            "Claim this server-confirmed reward once.",
            "استلم هذه المكافأة المؤكدة من الخادم مرة واحدة.",
            "领取这份服务器确认的一次性奖励。",
            "این پاداش تأییدشده سرور را یک‌بار دریافت کنید.",
            "Sunucu onaylı bu ödülü bir kez alın."
        )
        ReactivationStage.CLAIMING -> text(
            "Claiming your reward…",
            "جارٍ استلام مكافأتك…",
            "正在领取奖励…",
            "در حال دریافت پاداش…",
            "Ödülünüz alınıyor…"
        )
        else -> text(
            "Claim this server-confirmed reward once.",
            "استلم هذه المكافأة المؤكدة من الخادم مرة واحدة.",
            "领取这份服务器确认的一次性奖励。",
            "این پاداش تأییدشده سرور را یک‌بار دریافت کنید.",
            "Sunucu onaylı bu ödülü bir kez alın."
        )
    }

    // rewardLabel is never null: it becomes an empty string when there is no reward, and the
    // dialog checks it with isNotBlank. balanceLabel and expiryLabel stay null when their source
    // is null or the expiry fails to parse.
    return ReactivationPresentationModel(
        title = title,
        message = message,
        rewardLabel = reward?.let { text("Reward: ", "المكافأة: ", "奖励：", "پاداش: ", "Ödül: ") + it }.orEmpty(),
        balanceLabel = state.trafficRemainingBytes?.asTrafficLabel(locale)
            ?.let { text("Available traffic: ", "البيانات المتاحة: ", "可用流量：", "ترافیک در دسترس: ", "Kullanılabilir trafik: ") + it },
        expiryLabel = offer?.expiresAt
            ?.formatReactivationExpiry(locale)
            ?.let { formatted ->
                text("Valid until: ", "صالح حتى: ", "有效期至：", "معتبر تا: ", "Geçerlilik: ") + formatted
            },
        claimedStatusLabel = text("Claimed", "تم الاستلام", "已领取", "دریافت شد", "Alındı"),
        loginActionLabel = text("Log in to claim", "سجّل الدخول للاستلام", "登录领取", "ورود برای دریافت", "Almak için giriş yap"),
        claimActionLabel = text("Claim", "استلام", "领取", "دریافت", "Al"),
        connectActionLabel = text("Go to Connect", "الانتقال إلى الاتصال", "前往连接", "رفتن به اتصال", "Bağlantıya git"),
        retryActionLabel = text("Try again", "حاول مرة أخرى", "重试", "تلاش دوباره", "Tekrar dene"),
        closeActionLabel = text("Close", "إغلاق", "关闭", "بستن", "Kapat"),
        laterActionLabel = text("Later", "لاحقًا", "稍后", "بعداً", "Daha sonra"),
        primaryActionTag = if (isClaimed) {
            "elteto.growth.reactivation.connect"
        } else {
            "elteto.growth.reactivation.claim"
        },
        showConnectAction = isClaimed
    )
}

@Composable
internal fun ReactivationDialog(
    state: ReactivationUiState,
    onClaim: () -> Unit,
    onLogin: () -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    onConnect: () -> Unit
) {
    // Nothing is composed while the dialog is not presented or the stage is IDLE, so callers can
    // keep this in the tree at all times.
    if (!state.isPresented || state.stage == ReactivationStage.IDLE) return

    val model = reactivationPresentationModel(state, currentAppLocale())
    // Busy covers the two stages waiting on the server. It adds a spinner, removes the Later
    // button and blocks outside dismissal.
    val isBusy = state.stage == ReactivationStage.RESOLVING ||
        state.stage == ReactivationStage.CLAIMING
    // The automation semantics are applied before testTag, so the dialog tag and the tags inside
    // it are exposed as resource ids.
    AlertDialog(
        modifier = Modifier.enableDialogUiAutomationTags().testTag(model.dialogTag),
        // The dialog cannot be dismissed while a server request is in flight.
        onDismissRequest = { if (!isBusy) onDismiss() },
        title = { Text(model.title) },
        text = {
            Column {
                Text(model.message)
                // An empty reward label skips both the spacer and the text, which avoids a gap
                // with nothing under it.
                if (model.rewardLabel.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(model.rewardLabel)
                }
                model.balanceLabel?.let { label ->
                    Spacer(Modifier.height(4.dp))
                    Text(label)
                }
                model.expiryLabel?.let { label ->
                    Spacer(Modifier.height(4.dp))
                    Text(label)
                }
                // The spinner sits below the labels. The confirm slot stays empty during these
                // stages because no branch below matches them.
                if (isBusy) {
                    Spacer(Modifier.height(12.dp))
                    CircularProgressIndicator()
                }
                // The claimed label carries its own tag, so tests can confirm the CLAIMED stage
                // without reading localized text.
                if (state.stage == ReactivationStage.CLAIMED) {
                    Text(
                        model.claimedStatusLabel,
                        modifier = Modifier.testTag("elteto.growth.reactivation.claimed")
                    )
                }
            }
        },
        confirmButton = {
            when (state.stage) {
                // Each stage that has a next step maps to exactly one confirm button. RESOLVING,
                // CLAIMING and any unlisted stage get none.
                ReactivationStage.AUTHENTICATION_REQUIRED -> TextButton(
                    modifier = Modifier.testTag("elteto.growth.reactivation.login"),
                    onClick = onLogin
                ) { Text(model.loginActionLabel) }
                // primaryActionTag resolves to the claim tag here because isClaimed is false at
                // OFFER_READY.
                ReactivationStage.OFFER_READY -> TextButton(
                    modifier = Modifier.testTag(model.primaryActionTag),
                    onClick = onClaim
                ) { Text(model.claimActionLabel) }
                // At CLAIMED the same primaryActionTag resolves to the connect tag, so both
                // buttons share one tag field without clashing.
                ReactivationStage.CLAIMED -> TextButton(
                    modifier = Modifier.testTag(model.primaryActionTag),
                    onClick = onConnect
                ) { Text(model.connectActionLabel) }
                ReactivationStage.RECOVERABLE_ERROR -> TextButton(
                    modifier = Modifier.testTag("elteto.growth.reactivation.retry"),
                    onClick = onRetry
                ) { Text(model.retryActionLabel) }
                // Close reuses onDismiss and has no test tag, unlike the other confirm buttons.
                ReactivationStage.UNAVAILABLE -> TextButton(
                    onClick = onDismiss
                ) { Text(model.closeActionLabel) }
                else -> Unit
            }
        },
        dismissButton = {
            if (!isBusy && state.stage != ReactivationStage.UNAVAILABLE) {
                // Later is hidden at UNAVAILABLE because Close already calls onDismiss there. It
                // is also hidden while busy, matching the blocked outside dismissal.
                TextButton(
                    modifier = Modifier.testTag("elteto.growth.reactivation.later"),
                    onClick = onDismiss
                ) { Text(model.laterActionLabel) }
            }
        }
    )
}

/**
 * Sets testTagsAsResourceId on the dialog's semantics so UI Automator can find the test tags
 * inside it; the API needs this opt-in.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.enableDialogUiAutomationTags(): Modifier =
    semantics { testTagsAsResourceId = true }

/**
 * A null category, or any category not listed, falls through to the generic "no longer available"
 * text.
 */
private fun unavailableMessage(
    category: ReactivationErrorCategory?,
    locale: Locale
): String {
    // This is the same five-language picker as in reactivationPresentationModel, repeated here
    // because local functions cannot be shared.
    fun text(
        en: String,
        ar: String,
        zh: String,
        fa: String,
        tr: String
    ): String = appLocalizedString(localeToAppLanguage(locale), en, ar, zh, fa, tr)

    return when (category) {
        ReactivationErrorCategory.OFFER_EXPIRED -> text(
            "This offer has expired.",
            "انتهت صلاحية هذا العرض.",
            "此奖励已过期。",
            "این پیشنهاد منقضی شده است.",
            "Bu teklifin süresi doldu."
        )
        ReactivationErrorCategory.FORBIDDEN -> text(
            "This offer is not available for this account.",
            "هذا العرض غير متاح لهذا الحساب.",
            "此账户不可领取该奖励。",
            "این پیشنهاد برای این حساب در دسترس نیست.",
            "Bu teklif bu hesap için kullanılamıyor."
        )
        ReactivationErrorCategory.PRECONDITION_CHANGED -> text(
            "Your eligibility changed. Refresh to see current offers.",
            "تغيّرت أهليتك. حدّث لرؤية العروض الحالية.",
            "领取资格已变化，请刷新查看当前奖励。",
            "شرایط شما تغییر کرده است؛ پیشنهادها را تازه‌سازی کنید.",
            "Uygunluğunuz değişti. Güncel teklifleri yenileyin."
        )
        else -> text(
            "This offer is no longer available.",
            "لم يعد هذا العرض متاحًا.",
            "此奖励已不可用。",
            "این پیشنهاد دیگر در دسترس نیست.",
            "Bu teklif artık kullanılamıyor."
        )
    }
}

// Returns null when the timestamp is not a valid ISO-8601 instant.
private fun String.formatReactivationExpiry(locale: Locale): String? = runCatching {
    // The date uses the locale's MEDIUM style in the device's default zone, so one instant can
    // show different dates on different devices. runCatching also turns formatting exceptions into
    // null.
    DateTimeFormatter
        .ofLocalizedDateTime(FormatStyle.MEDIUM)
        .withLocale(locale)
        .withZone(ZoneId.systemDefault())
        .format(Instant.parse(this))
}.getOrNull()

/**
 * All three checks must pass. The channel is compared ignoring case, so "DIRECT" passes and any
 * other channel fails regardless of the flags.
 */
internal fun isReactivationClientFeatureEnabled(
    distributionChannel: String,
    growthCampaignsEnabled: Boolean,
    growthReactivationEnabled: Boolean
): Boolean =
    distributionChannel.equals("direct", ignoreCase = true) &&
        growthCampaignsEnabled &&
        growthReactivationEnabled

/**
 * Returns a tri-state gate: null means "not yet known" rather than "off".
 */
internal fun effectiveReactivationRemoteGate(
    growthCampaignsEnabled: Boolean?,
    growthReactivationEnabled: Boolean?
): Boolean? {
    // Either flag being unknown makes the whole gate unknown, even if the other flag is false:
    // (false, null) gives null, not false.
    if (growthCampaignsEnabled == null || growthReactivationEnabled == null) return null
    return growthCampaignsEnabled && growthReactivationEnabled
}
