/*
 * Builds the email sign-in card inside a Column, reading EmailAuthUiState from the State on each
 * recomposition and sending field edits, submit, email editing and resend to EmailAuthViewModel.
 * The stage drives the layout: ENTER_EMAIL keeps the email field editable, while ENTER_CODE adds
 * the code field, its hint, the did-not-receive prompt and a row with change-email and resend
 * buttons. Info and error messages appear below the fields, and an error with an existing guest
 * purchase can add bind-other-email and support buttons. Loading disables the inputs and shows a
 * spinner, and the submit button is enabled only when loading, rate limit, stage and resend
 * countdown all allow it.
 */
package app.auth2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.billing.GuestPurchaseBlock
import app.model.NoticeAction
import java.util.Locale

/**
 * errorContent draws a help notice for a NoticeAction, flow decides whether the referral field
 * appears, and a null onBindOtherEmail or onContactSupport hides its button.
 */
class AuthCardContent(
    private val presenter: EmailAuthViewModel,
    private val flow: AuthMode,
    private val locale: Locale,
    private val errorContent: @Composable (NoticeAction) -> Unit,
    private val state: State<EmailAuthUiState>,
    private val onBindOtherEmail: (() -> Unit)?,
    private val onContactSupport: (() -> Unit)?,
) : Content<ColumnScope> {

    @Composable
    override fun ColumnScope.render() {
        // Reading state.value here subscribes this composable to the State, so every new
        // EmailAuthUiState recomposes the whole card from one consistent snapshot.
        val uiState = state.value

        // The email field stays editable only in ENTER_EMAIL, so in the code stage the address can
        // change only through the change-email button, which calls editEmail.
        OutlinedTextField(
            value = uiState.email,
            onValueChange = presenter::updateEmail,
            modifier = Modifier.fillMaxWidth().testTag("elteto.email_auth.email"),
            enabled = !uiState.isLoading && uiState.stage == AuthStage.ENTER_EMAIL,
            label = { FieldLabel(locale, 0) },
            leadingIcon = AuthFieldIcons.email,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = authTextFieldColors(),
        )
        // The referral code is collected only in the LOGIN flow, and unlike the email field it
        // stays editable in both stages.
        if (flow == AuthMode.LOGIN) {
            OutlinedTextField(
                value = uiState.referralCode,
                onValueChange = presenter::updateReferralCode,
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isLoading,
                label = { FieldLabel(locale, 1) },
                leadingIcon = AuthFieldIcons.referral,
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = authTextFieldColors(),
            )
        }
        // The code field uses a monospaced headline style and a numeric password keyboard.
        if (uiState.stage == AuthStage.ENTER_CODE) {
            OutlinedTextField(
                value = uiState.code,
                onValueChange = presenter::updateCode,
                modifier = Modifier.fillMaxWidth().testTag("elteto.email_auth.code"),
                enabled = !uiState.isLoading,
                textStyle = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Monospace),
                label = { FieldLabel(locale, 2) },
                leadingIcon = AuthFieldIcons.code,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = authTextFieldColors(),
            )
            // The hint repeats the current email so the user can check where the code went.
            Text(
                text = pickLocalized(
                    locale,
                    english = "Enter the 6-digit code sent to ${uiState.email}",
                    arabic = "أدخل الرمز المكون من 6 أرقام المرسل إلى ${uiState.email}",
                    chinese = "请输入发送到 ${uiState.email} 的 6 位验证码",
                    persian = "کد 6 رقمی ارسال شده به ${uiState.email} را وارد کنید",
                    turkish = "${uiState.email} adresine gönderilen 6 haneli kodu girin",
                ),
                color = hintColor,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Info and error messages both go through resolveText for the locale and are tinted with
        // their color over a 12% alpha background of the same color.
        uiState.infoMessage?.let { msg ->
            LabelText(resolveText(msg, locale), subtitleColor.copy(alpha = 0.12f), subtitleColor)
        }
        uiState.errorMessage?.let { msg ->
            LabelText(resolveText(msg, locale), errorColor.copy(alpha = 0.12f), errorColor)
            // The help notice is tied to the error, so it shows only while errorMessage is
            // non-null.
            uiState.errorHelpArticle?.let { article -> errorContent(article) }
            // The bind and support buttons appear only for an error whose guestDirectPurchaseBlock
            // is PURCHASE_EXISTS, and each one only when its callback was supplied.
            if (uiState.guestDirectPurchaseBlock == GuestPurchaseBlock.PURCHASE_EXISTS) {
                onBindOtherEmail?.let {
                    TextButton(
                        onClick = it,
                        modifier = Modifier.testTag("elteto.email_auth.guest_purchase.bind_other_email"),
                        colors = ButtonDefaults.textButtonColors(contentColor = linkColor),
                    ) {
                        with(ActionButtonContent(locale, 1)) { render() }
                    }
                }
                onContactSupport?.let {
                    TextButton(
                        onClick = it,
                        modifier = Modifier.testTag("elteto.email_auth.guest_purchase.support"),
                        colors = ButtonDefaults.textButtonColors(contentColor = linkColor),
                    ) {
                        with(ActionButtonContent(locale, 2)) { render() }
                    }
                }
            }
        }

        if (uiState.stage == AuthStage.ENTER_CODE) {
            // When the error block already carries the OTP_NOT_RECEIVED article, the prompt and
            // its notice are skipped here so the same notice is not drawn twice.
            if (uiState.errorHelpArticle != NoticeAction.OTP_NOT_RECEIVED) {
                Text(
                    text = pickLocalized(
                        locale,
                        english = "Did not receive the code?",
                        arabic = "لم يصلك الرمز؟",
                        chinese = "收不到验证码？",
                        persian = "کد را دریافت نکردید؟",
                        turkish = "Kod gelmedi mi?",
                    ),
                    color = hintColor,
                )
                errorContent(NoticeAction.OTP_NOT_RECEIVED)
            }
        }

        // The spinner sits centered between the messages and the submit button while a request is
        // running.
        if (uiState.isLoading) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator(color = linkColor, strokeWidth = 2.dp)
            }
        }

        // Sending needs no loading and no rate-limit wait, plus a full code or a valid email outside the resend wait.
        val canSend = if (uiState.isLoading) {
            false
        } else if (uiState.rateLimitSecondsRemaining > 0) {
            false
        } else if (uiState.stage == AuthStage.ENTER_CODE) {
            // A code must be exactly six characters, so "12345" keeps submit disabled and a sixth
            // digit enables it.
            uiState.code.length == 6
        } else {
            // For example, a valid email with resendSecondsRemaining 30 gives false and the same
            // email at 0 gives true, while any positive rateLimitSecondsRemaining already returned
            // false above, even with a full code.
            EmailValidator.isValidEmail(uiState.email) && uiState.resendSecondsRemaining == 0
        }
        // One button serves both stages, and presenter::submit decides whether it sends the code
        // or checks the entered one.
        Button(
            onClick = presenter::submit,
            modifier = Modifier.fillMaxWidth().testTag("elteto.email_auth.send_code"),
            enabled = canSend,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = subtitleColor, contentColor = buttonContentColor),
        ) {
            AuthButtonLabel(locale, state, 0)
        }

        if (uiState.stage == AuthStage.ENTER_CODE) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(
                    onClick = presenter::editEmail,
                    modifier = Modifier.testTag("elteto.email_auth.change_email"),
                    enabled = !uiState.isLoading,
                    colors = ButtonDefaults.textButtonColors(contentColor = linkColor, disabledContentColor = hintColor),
                ) {
                    with(ActionButtonContent(locale, 0)) { render() }
                }
                // Resend needs both countdowns at zero, so resendSecondsRemaining 0 with
                // rateLimitSecondsRemaining 12 still leaves it disabled and grey in hintColor.
                TextButton(
                    onClick = presenter::resendCode,
                    enabled = !uiState.isLoading &&
                        uiState.resendSecondsRemaining == 0 &&
                        uiState.rateLimitSecondsRemaining == 0,
                    colors = ButtonDefaults.textButtonColors(contentColor = linkColor, disabledContentColor = hintColor),
                ) {
                    AuthButtonLabel(locale, state, 1)
                }
            }
        }
    }
}
