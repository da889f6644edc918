/*
 * Turns a profile's stored direct-checkout email-bind status into a message with follow-up
 * buttons. emailBindStatusOf reads the raw status string from the profile extras and maps it to a
 * BindState. shouldShowBindPrompt lets BindPromptForProfile render a card only for activated
 * profiles in EMAIL_TAKEN or EMAIL_MISSING, and DirectCheckoutBindPrompt then picks the body text
 * and the actions for that state. Button taps leave through onAction, while the support hint is
 * local saveable state opened by the USE_ORIGINAL_ACCOUNT button.
 */
package app.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.model.ProfileInfo
import app.session2.BindAction
import app.session2.BindState
import app.session2.Localization
import app.session2.PaywallButtonLabels
import app.theme.AppColors
import app.main.UiComponents
import java.util.Locale

/**
 * Bind-status message shown after a direct checkout, with the follow-up
 * actions that fit the status.
 */
@Composable
fun DirectCheckoutBindPrompt(
    prompt: BindState,
    email: String,
    onAction: (BindAction) -> Unit,
    onOpenSupport: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once here so the body, the button labels and the support hint all use the same language
    // in this composition.
    val language = Localization.LocalLanguage.current
    // Trimmed so stray whitespace around the profile email does not end up inside the BOUND
    // sentence.
    val signedInEmail = email.trim()
    val body = when (prompt) {
        // NONE renders nothing, and the early return leaves before any state or layout is created,
        // so no empty column or test tag is emitted.
        BindState.NONE -> return
        // Only BOUND interpolates the trimmed email into its text.
        BindState.BOUND -> Localization.selectByLanguage(
            language,
            "Activated. You can sign in on other devices with $signedInEmail.",
            "تم التفعيل. يمكنك تسجيل الدخول على أجهزة أخرى باستخدام $signedInEmail.",
            "已开通。你可以在其他设备用 $signedInEmail 登录。",
            "فعال شد. می\u200Cتوانید در دستگاه\u200Cهای دیگر با $signedInEmail وارد شوید.",
            "Etkinleştirildi. Diğer cihazlarda $signedInEmail ile giriş yapabilirsiniz.",
        )
        BindState.ACTIVATED_ONLY -> Localization.selectByLanguage(
            language,
            "Activated.",
            "تم التفعيل.",
            "已开通。",
            "فعال شد.",
            "Etkinleştirildi.",
        )
        // EMAIL_MISSING and EMAIL_TAKEN are the two states shouldShowBindPrompt accepts, so
        // through BindPromptForProfile these are the only bodies that can appear.
        BindState.EMAIL_MISSING -> Localization.selectByLanguage(
            language,
            "Activated. Add an email so you can recover access after switching devices or reinstalling.",
            "تم التفعيل. اربط بريدًا إلكترونيًا لاستعادة الوصول بعد تغيير الجهاز أو إعادة التثبيت.",
            "已开通。请绑定邮箱，以便换设备或重装后找回。",
            "فعال شد. ایمیل را متصل کنید تا پس از تعویض دستگاه یا نصب مجدد بتوانید دسترسی را بازیابی کنید.",
            "Etkinleştirildi. Cihaz değiştirdikten veya yeniden yükledikten sonra erişimi geri almak için bir e-posta bağlayın.",
        )
        // EMAIL_TAKEN tells the user the purchase stayed on this device's account, and its actions
        // below offer binding another email or going back to the original account.
        BindState.EMAIL_TAKEN -> Localization.selectByLanguage(
            language,
            "This email already has a Lumora account. This purchase is active on this device's account and was not merged into that account.",
            "هذا البريد لديه حساب Lumora بالفعل. هذا الشراء مفعّل على حساب هذا الجهاز ولم يُدمج في ذلك الحساب.",
            "该邮箱已有 Lumora 账号。本次购买已在本设备账号生效，没有并入那个账号。",
            "این ایمیل از قبل حساب Lumora دارد. این خرید روی حساب این دستگاه فعال است و با آن حساب ادغام نشد.",
            "Bu e-postanın zaten bir Lumora hesabı var. Bu satın alma bu cihazın hesabında etkin ve o hesapla birleştirilmedi.",
        )
    }
    // Whether the refund/support hint is shown; survives recreation per prompt.
    val supportVisible = rememberSaveable(prompt) { mutableStateOf(false) }
    // Locale.ROOT keeps test tags stable under any device locale, so EMAIL_TAKEN always becomes
    // "elteto.directCheckout.bindPrompt.email_taken".
    val promptName = prompt.name.lowercase(Locale.ROOT)
    Column(
        modifier = modifier.testTag("elteto.directCheckout.bindPrompt.$promptName"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(body, style = MaterialTheme.typography.bodyMedium, color = AppColors.TextPrimary)
        // Each state maps to one action except EMAIL_TAKEN, which offers two; NONE is listed only
        // to keep the when exhaustive, since it already returned above.
        val actions = when (prompt) {
            BindState.BOUND -> listOf(BindAction.CONFIRM_EMAIL)
            BindState.EMAIL_MISSING -> listOf(BindAction.BIND_EMAIL)
            BindState.EMAIL_TAKEN -> listOf(
                BindAction.BIND_OTHER_EMAIL,
                BindAction.USE_ORIGINAL_ACCOUNT,
            )
            BindState.ACTIVATED_ONLY, BindState.NONE -> emptyList()
        }
        actions.forEach { action ->
            val actionName = action.name.lowercase(Locale.ROOT)
            // Tapping USE_ORIGINAL_ACCOUNT first reveals the support hint and then still forwards
            // the action to the caller, while every other action is only forwarded.
            TextButton(
                onClick = {
                    if (action == BindAction.USE_ORIGINAL_ACCOUNT) supportVisible.value = true
                    onAction(action)
                },
                modifier = Modifier.testTag("elteto.directCheckout.bindPrompt.action.$actionName"),
            ) {
                // The when has no else branch, so adding a BindAction value forces a label to be
                // added here before the code compiles.
                Text(
                    when (action) {
                        BindAction.BIND_EMAIL -> PaywallButtonLabels.bindEmail(language)
                        BindAction.CONFIRM_EMAIL -> PaywallButtonLabels.confirmEmail(language)
                        BindAction.BIND_OTHER_EMAIL -> PaywallButtonLabels.bindOtherEmail(language)
                        BindAction.USE_ORIGINAL_ACCOUNT -> PaywallButtonLabels.useOriginalAccount(language)
                    }
                )
            }
        }
        // Shown only after USE_ORIGINAL_ACCOUNT was tapped, and because the saved flag is keyed on
        // prompt, a change to another state starts it hidden again.
        if (supportVisible.value) {
            Text(
                text = Localization.selectByLanguage(
                    language,
                    "Contact support for a refund, then purchase on the original account.",
                    "تواصل مع الدعم لاسترداد المبلغ، ثم اشترِ من الحساب الأصلي.",
                    "请联系客服退款后在原账号购买。",
                    "برای بازپرداخت با پشتیبانی تماس بگیرید، سپس در حساب اصلی خرید کنید.",
                    "İade için destekle iletişime geçin, ardından asıl hesapta satın alın.",
                ),
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.TextMuted,
            )
            // Support opens through its own callback rather than onAction, because it is not one
            // of the BindAction values.
            TextButton(
                onClick = onOpenSupport,
                modifier = Modifier.testTag("elteto.directCheckout.bindPrompt.support"),
            ) {
                Text(PaywallButtonLabels.openSupport(language))
            }
        }
    }
}

/**
 * Account-tab card with the bind prompt, shown only when the profile needs one.
 */
@Composable
fun BindPromptForProfile(
    profile: ProfileInfo,
    onAction: (BindAction) -> Unit,
    onOpenSupport: () -> Unit,
) {
    // Acts as the gate: a profile that is not activated, or whose status is BOUND, ACTIVATED_ONLY
    // or NONE, renders no card at all.
    if (!profile.shouldShowBindPrompt()) return
    UiComponents.PromptCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.account.directCheckoutBindPrompt"),
        content = {
            DirectCheckoutBindPrompt(
                prompt = profile.emailBindStatusOf(),
                email = profile.email.orEmpty(),
                onAction = onAction,
                onOpenSupport = onOpenSupport,
            )
        },
    )
}

/** Maps the profile's `direct_checkout_email_bind_status` value to a [BindState]. */
fun ProfileInfo.emailBindStatusOf(): BindState =
    when (extras["direct_checkout_email_bind_status"]?.trim()?.lowercase(Locale.ROOT)) {
        "email_taken" -> BindState.EMAIL_TAKEN
        "bound" -> BindState.BOUND
        "already_has_email" -> BindState.ACTIVATED_ONLY
        "email_missing" -> BindState.EMAIL_MISSING
        else -> BindState.NONE
    }

/**
 * activated is compared with true, so null counts as not activated. For example, activated = true
 * with the status " Email_Missing " is trimmed and lowercased to EMAIL_MISSING and shows the
 * prompt, while "bound" maps to BOUND and does not.
 */
fun ProfileInfo.shouldShowBindPrompt(): Boolean =
    activated == true &&
        setOf(BindState.EMAIL_TAKEN, BindState.EMAIL_MISSING).contains(emailBindStatusOf())
