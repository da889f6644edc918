/*
 * Draws a two-stage email code screen, used either to sign in or to link an email to the device,
 * and forwards every user action to an EmailAuthViewModel. EmailAuthRoute gets the ViewModel
 * through a remembered factory and a key built from mode and routeInstanceId, then collects its
 * uiState. Stage, isLoading and the countdown fields in that state decide which fields, messages
 * and buttons appear and which are enabled. Field edits and button taps go back through ViewModel
 * methods. A non-null completedAuth in state is handed to onRegistrationFinished. All visible text
 * is picked per locale by authText, which the copy helpers below call, and the file-private colour
 * constants at the end style every composable.
 */
package com.elteto.feature.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elteto.core.model.HelpArticle
import java.util.Locale

/**
 * Holds no form state of its own: it reads uiState and sends events to the ViewModel. mode and
 * routeInstanceId select the ViewModel instance, and locale only selects text. helpContent is
 * invoked with a HelpArticle wherever help should be drawn, and its default draws nothing.
 */
@Composable
fun EmailAuthRoute(
    dependencies: EmailAuthDependencies,
    mode: EmailAuthMode,
    routeInstanceId: Long,
    initialReferralCode: String?,
    onBack: () -> Unit,
    onRegistrationFinished: suspend (EmailAuthCompletion) -> Unit,
    initialEmail: String? = null,
    initialNotice: EmailAuthMessage? = null,
    locale: Locale = Locale.getDefault(),
    modifier: Modifier = Modifier,
    helpContent: @Composable (HelpArticle) -> Unit = {},
) {
    // A new factory is built when any captured input changes. viewModel() only uses its factory
    // when no ViewModel is stored under the key yet, so changed initial values take effect only
    // after the key changes, through a new mode or routeInstanceId.
    val factory =
        remember(
            dependencies,
            mode,
            initialReferralCode,
            initialEmail,
            initialNotice,
        ) {
            EmailAuthViewModelFactory(
                dependencies = dependencies,
                mode = mode,
                initialReferralCode = initialReferralCode,
                initialEmail = initialEmail,
                initialNotice = initialNotice,
            )
        }
    // The key holds mode and routeInstanceId, so a new routeInstanceId gets a fresh ViewModel with
    // clean state, while the same pair reuses the stored one. The mode name is lowercased with
    // Locale.US so the key never depends on the device locale: under a Turkish default locale,
    // "LOGIN" would otherwise lowercase to "logın", giving a different key.
    val viewModel: EmailAuthViewModel =
        viewModel(
            key = "email-auth-${mode.name.lowercase(Locale.US)}-$routeInstanceId",
            factory = factory,
        )
    // collectAsState on the StateFlow starts from its current value, and each later emission
    // recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    // Page copy is rebuilt only when locale or mode changes, not on every state emission.
    val copy = remember(locale, mode) { authPageCopy(locale = locale, mode = mode) }

    // Runs on first composition, even when the value is null, and again each time
    // initialReferralCode changes, so every new value reaches seedReferralCode.
    LaunchedEffect(initialReferralCode) {
        viewModel.seedReferralCode(initialReferralCode)
    }

    // This is keyed on the completion value, so onRegistrationFinished runs once per distinct
    // non-null completion, and a null completion does nothing. If the key changes or this screen
    // leaves composition, the effect is cancelled, and a suspended onRegistrationFinished is
    // cancelled with it.
    LaunchedEffect(uiState.completedAuth) {
        uiState.completedAuth?.let { completion ->
            onRegistrationFinished(completion)
        }
    }

    // While loading, this handler is disabled, so a back press is not routed to onBack here. The
    // dismiss button below uses the same rule.
    BackHandler(enabled = !uiState.isLoading, onBack = onBack)

    // background comes before verticalScroll, so it fills the viewport. The two padding modifiers
    // come after it, so they are part of the scrolled content and move with it.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .testTag("elteto.screen.email_auth")
                .background(BgPrimary)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(top = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            DismissButton(
                onClick = onBack,
                enabled = !uiState.isLoading,
            )
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The medallion icon switches from email to lock when the stage becomes ENTER_CODE.
            BrandMedallion(stage = uiState.stage)
            Text(
                text = copy.title,
                color = TextPrimary,
                style = MaterialTheme.typography.headlineLarge,
                textAlign = TextAlign.Center,
            )
            Text(
                text = copy.subtitle,
                color = TextSecondary,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
        }

        AuthCard {
            // Editable only in ENTER_EMAIL. In ENTER_CODE the address stays visible but locked, so
            // the code being entered matches the address shown. The Change Email button, which
            // calls editEmail, is the only control here that acts on it in that stage.
            OutlinedTextField(
                value = uiState.email,
                onValueChange = viewModel::updateEmail,
                modifier = Modifier.fillMaxWidth().testTag("elteto.email_auth.email"),
                enabled = !uiState.isLoading && uiState.stage == EmailAuthStage.ENTER_EMAIL,
                label = {
                    Text(
                        authText(
                            locale = locale,
                            english = "Email",
                            arabic = "البريد الإلكتروني",
                            chinese = "邮箱",
                            persian = "ایمیل",
                            turkish = "E-posta",
                        ),
                    )
                },
                leadingIcon = {
                    Icon(imageVector = Icons.Outlined.Email, contentDescription = null)
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = authTextFieldColors(),
            )

            // The referral field exists only in LOGIN mode. Unlike the email field, it stays
            // editable in both stages whenever nothing is loading.
            if (mode == EmailAuthMode.LOGIN) {
                OutlinedTextField(
                    value = uiState.referralCode,
                    onValueChange = viewModel::updateReferralCode,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !uiState.isLoading,
                    label = {
                        Text(
                            authText(
                                locale = locale,
                                english = "Referral Code",
                                arabic = "رمز الإحالة",
                                chinese = "推荐码",
                                persian = "کد معرف",
                                turkish = "Davet Kodu",
                            ),
                        )
                    },
                    leadingIcon = {
                        Icon(imageVector = Icons.Outlined.Person, contentDescription = null)
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = authTextFieldColors(),
                )
            }

            // The code field and its instruction line appear only in ENTER_CODE. Nothing here
            // limits length or characters; the six-character rule lives in isPrimaryActionEnabled.
            if (uiState.stage == EmailAuthStage.ENTER_CODE) {
                OutlinedTextField(
                    value = uiState.code,
                    onValueChange = viewModel::updateCode,
                    modifier = Modifier.fillMaxWidth().testTag("elteto.email_auth.code"),
                    enabled = !uiState.isLoading,
                    textStyle = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Monospace),
                    label = {
                        Text(
                            authText(
                                locale = locale,
                                english = "Verification Code",
                                arabic = "رمز التحقق",
                                chinese = "验证码",
                                persian = "کد تأیید",
                                turkish = "Doğrulama Kodu",
                            ),
                        )
                    },
                    leadingIcon = {
                        Icon(imageVector = Icons.Outlined.Lock, contentDescription = null)
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = authTextFieldColors(),
                )
                Text(
                    text = codeInstructionsText(email = uiState.email, locale = locale),
                    color = TextMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // The info and error strips are independent, so both can show at once, with info
            // first.
            uiState.infoMessage?.let { message ->
                MessageStrip(
                    text = resolve(message, locale),
                    containerColor = StatusConnected.copy(alpha = 0.12f),
                    contentColor = StatusConnected,
                )
            }

            uiState.errorMessage?.let { message ->
                MessageStrip(
                    text = resolve(message, locale),
                    containerColor = StatusDisconnected.copy(alpha = 0.12f),
                    contentColor = StatusDisconnected,
                )
                // Help for an error is drawn only inside the error branch, so an errorHelpArticle
                // without an errorMessage draws nothing here.
                uiState.errorHelpArticle?.let { helpArticle ->
                    helpContent(helpArticle)
                }
            }

            // The generic "did not receive" prompt is hidden when the error help already carries
            // OTP_NOT_RECEIVED, so that article is not rendered twice in the card.
            if (
                uiState.stage == EmailAuthStage.ENTER_CODE &&
                uiState.errorHelpArticle != HelpArticle.OTP_NOT_RECEIVED
            ) {
                Text(
                    text =
                        authText(
                            locale = locale,
                            english = "Did not receive the code?",
                            arabic = "لم يصلك الرمز؟",
                            chinese = "收不到验证码？",
                            persian = "کد را دریافت نکردید؟",
                            turkish = "Kod gelmedi mi?",
                        ),
                    color = TextMuted,
                )
                helpContent(HelpArticle.OTP_NOT_RECEIVED)
            }

            // The spinner is shown alongside the isLoading checks that disable every control, so
            // the user sees why input is locked.
            if (uiState.isLoading) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    CircularProgressIndicator(
                        color = AccentPrimary,
                        strokeWidth = 2.dp,
                    )
                }
            }

            // One button serves both stages. The stage at tap time picks sendCode or submitCode,
            // and enabling needs both not loading and isPrimaryActionEnabled.
            Button(
                onClick = {
                    if (uiState.stage == EmailAuthStage.ENTER_EMAIL) {
                        viewModel.sendCode()
                    } else {
                        viewModel.submitCode()
                    }
                },
                modifier = Modifier.fillMaxWidth().testTag("elteto.email_auth.send_code"),
                enabled = !uiState.isLoading && isPrimaryActionEnabled(uiState),
                shape = RoundedCornerShape(16.dp),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = StatusConnected,
                        contentColor = BgPrimary,
                    ),
            ) {
                // The label follows the stage through primaryActionText, for example "Send Code"
                // in ENTER_EMAIL and "Verify and Continue" in ENTER_CODE for English.
                Text(primaryActionText(stage = uiState.stage, locale = locale))
            }

            if (uiState.stage == EmailAuthStage.ENTER_CODE) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Change Email is offered only in ENTER_CODE and calls editEmail. Its effect
                    // on stage and fields is decided by the ViewModel.
                    TextButton(
                        onClick = viewModel::editEmail,
                        modifier = Modifier.testTag("elteto.email_auth.change_email"),
                        enabled = !uiState.isLoading,
                        colors =
                            ButtonDefaults.textButtonColors(
                                contentColor = AccentPrimary,
                                disabledContentColor = TextMuted,
                            ),
                    ) {
                        Text(
                            authText(
                                locale = locale,
                                english = "Change Email",
                                arabic = "تغيير البريد الإلكتروني",
                                chinese = "修改邮箱",
                                persian = "تغییر ایمیل",
                                turkish = "E-postayı Değiştir",
                            ),
                        )
                    }
                    // Needs not loading and both countdowns at zero. With resendSecondsRemaining 0
                    // and rateLimitSecondsRemaining 30, the label reads "Resend" but the button
                    // stays disabled.
                    TextButton(
                        onClick = { viewModel.resendCode() },
                        enabled =
                            !uiState.isLoading &&
                                uiState.resendSecondsRemaining == 0 &&
                                uiState.rateLimitSecondsRemaining == 0,
                        colors =
                            ButtonDefaults.textButtonColors(
                                contentColor = AccentPrimary,
                                disabledContentColor = TextMuted,
                            ),
                    ) {
                        // Only the resend countdown appears in the label; a rate-limit countdown
                        // changes enabled state, not text.
                        Text(resendActionText(uiState.resendSecondsRemaining, locale))
                    }
                }
            }
        }
    }
}

/**
 * A 36 dp circular close control showing "×". Zero content padding keeps the default button
 * padding from crowding the glyph inside the small circle.
 */
@Composable
private fun DismissButton(
    onClick: () -> Unit,
    enabled: Boolean,
) {
    TextButton(
        onClick = onClick,
        modifier =
            Modifier
                .size(36.dp)
                .background(BgCard, CircleShape)
                .border(1.dp, Border, CircleShape),
        enabled = enabled,
        colors =
            ButtonDefaults.textButtonColors(
                contentColor = TextMuted,
                disabledContentColor = TextMuted.copy(alpha = 0.6f),
            ),
        contentPadding = PaddingValues(0.dp),
    ) {
        Text("×")
    }
}

/**
 * A 76 dp gradient circle whose icon is a lock in ENTER_CODE and an envelope in any other stage.
 */
@Composable
private fun BrandMedallion(stage: EmailAuthStage) {
    Box(
        modifier =
            Modifier
                .size(76.dp)
                .background(
                    brush = Brush.linearGradient(listOf(AccentPrimary, AccentSecondary)),
                    shape = CircleShape,
                ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = if (stage == EmailAuthStage.ENTER_CODE) Icons.Outlined.Lock else Icons.Outlined.Email,
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = Color.White,
        )
    }
}

/**
 * The rounded, bordered card that stacks the form controls 14 dp apart. It takes ColumnScope
 * content so callers lay out directly in the column.
 */
@Composable
private fun AuthCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(BgCard, RoundedCornerShape(24.dp))
                .border(1.dp, Border, RoundedCornerShape(24.dp))
                .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        content = content,
    )
}

/**
 * A full-width rounded text banner. Callers pass a translucent container colour and the matching
 * solid text colour, as the info and error strips do.
 */
@Composable
private fun MessageStrip(
    text: String,
    containerColor: Color,
    contentColor: Color,
) {
    Text(
        text = text,
        modifier =
            Modifier
                .fillMaxWidth()
                .background(containerColor, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
        color = contentColor,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Shared by all three text fields so they look alike. Disabled fields keep the same border but use
 * dimmer text and a more transparent background.
 */
@Composable
private fun authTextFieldColors(): TextFieldColors =
    OutlinedTextFieldDefaults.colors(
        focusedTextColor = TextPrimary,
        unfocusedTextColor = TextPrimary,
        disabledTextColor = TextSecondary,
        focusedContainerColor = BgElevated,
        unfocusedContainerColor = BgElevated,
        disabledContainerColor = BgElevated.copy(alpha = 0.72f),
        cursorColor = AccentPrimary,
        focusedBorderColor = AccentPrimary,
        unfocusedBorderColor = Border,
        disabledBorderColor = Border,
        focusedLeadingIconColor = AccentPrimary,
        unfocusedLeadingIconColor = TextMuted,
        disabledLeadingIconColor = TextMuted,
        focusedLabelColor = AccentPrimary,
        unfocusedLabelColor = TextMuted,
    )

/**
 * Raw messages are shown as stored, whatever the locale. Localized messages carry all five
 * translations and go through authText like the rest of the page.
 */
private fun resolve(
    message: EmailAuthMessage,
    locale: Locale,
): String =
    when (message) {
        is EmailAuthMessage.Raw -> message.value
        is EmailAuthMessage.Localized ->
            authText(
                locale = locale,
                english = message.english,
                arabic = message.arabic,
                chinese = message.chinese,
                persian = message.persian,
                turkish = message.turkish,
            )
    }

// Picks the translation by the locale's language tag prefix, falling back to English.
internal fun authText(
    locale: Locale,
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): String =
    when {
        // For example, Locale("fa", "IR") gives the tag "fa-IR" and yields persian, "zh-Hant-TW"
        // yields chinese, and "en-US" or "de" fall through to english. The tag is lowercased with
        // Locale.US, so the comparison does not depend on the device locale.
        locale.toLanguageTag().lowercase(Locale.US).startsWith("ar") -> arabic
        locale.toLanguageTag().lowercase(Locale.US).startsWith("fa") -> persian
        locale.toLanguageTag().lowercase(Locale.US).startsWith("zh") -> chinese
        locale.toLanguageTag().lowercase(Locale.US).startsWith("tr") -> turkish
        else -> english
    }

/**
 * LOGIN gets sign-in copy, and every other mode takes the else branch and gets association copy.
 */
internal fun authPageCopy(
    locale: Locale,
    mode: EmailAuthMode,
): AuthPageCopy =
    when (mode) {
        // The subtitle states a six-digit code, matching the length check in
        // isPrimaryActionEnabled.
        EmailAuthMode.LOGIN ->
            AuthPageCopy(
                title =
                    authText(
                        locale = locale,
                        english = "Sign in with Email",
                        arabic = "تسجيل الدخول بالبريد الإلكتروني",
                        chinese = "邮箱登录",
                        persian = "ورود با ایمیل",
                        turkish = "E-postayla Giriş Yap",
                    ),
                subtitle =
                    authText(
                        locale = locale,
                        english = "Sign in with a 6-digit email code to continue.",
                        arabic = "سجّل الدخول باستخدام رمز بريد إلكتروني من 6 أرقام للمتابعة.",
                        chinese = "通过 6 位邮箱验证码登录以继续。",
                        persian = "برای ادامه با کد ۶ رقمی ایمیل وارد شوید.",
                        turkish = "Devam etmek için 6 haneli e-posta koduyla giriş yapın.",
                    ),
            )
        else ->
            AuthPageCopy(
                title =
                    authText(
                        locale = locale,
                        english = "Associate Email",
                        arabic = "ربط البريد الإلكتروني",
                        chinese = "关联邮箱",
                        persian = "اتصال ایمیل",
                        turkish = "E-postayı Bağla",
                    ),
                subtitle =
                    authText(
                        locale = locale,
                        english = "Complete association with a 6-digit email code to sync and protect this device.",
                        arabic = "أكمل الربط عبر رمز بريد إلكتروني من 6 أرقام لمزامنة هذا الجهاز وحمايته.",
                        chinese = "通过 6 位邮箱验证码完成关联，同步并保护当前设备。",
                        persian = "با کد 6 رقمی ایمیل، اتصال را کامل کن تا این دستگاه همگام و محافظت شود.",
                        turkish = "Bu cihazı senkronize etmek ve korumak için 6 haneli e-posta koduyla bağlantıyı tamamlayın.",
                    ),
            )
    }

/**
 * The when has no else, so it must cover every EmailAuthStage, and a new stage fails to compile
 * until it gets a label here.
 */
internal fun primaryActionText(
    stage: EmailAuthStage,
    locale: Locale,
): String =
    when (stage) {
        EmailAuthStage.ENTER_EMAIL ->
            authText(
                locale = locale,
                english = "Send Code",
                arabic = "إرسال الرمز",
                chinese = "发送验证码",
                persian = "ارسال کد",
                turkish = "Kod Gönder",
            )
        EmailAuthStage.ENTER_CODE ->
            authText(
                locale = locale,
                english = "Verify and Continue",
                arabic = "تحقق وتابع",
                chinese = "验证并继续",
                persian = "تأیید و ادامه",
                turkish = "Doğrula ve Devam Et",
            )
    }

/**
 * With 42 the English text is "Resend in 42s". Zero or any negative value gives the plain "Resend"
 * label.
 */
internal fun resendActionText(
    resendSecondsRemaining: Int,
    locale: Locale,
): String =
    if (resendSecondsRemaining > 0) {
        authText(
            locale = locale,
            english = "Resend in ${resendSecondsRemaining}s",
            arabic = "إعادة الإرسال خلال ${resendSecondsRemaining}ث",
            chinese = "$resendSecondsRemaining 秒后重发",
            persian = "ارسال دوباره تا ${resendSecondsRemaining}ث",
            turkish = "$resendSecondsRemaining sn sonra tekrar gönder",
        )
    } else {
        authText(
            locale = locale,
            english = "Resend",
            arabic = "إعادة الإرسال",
            chinese = "重新发送",
            persian = "ارسال دوباره",
            turkish = "Yeniden Gönder",
        )
    }

/**
 * Public, so it can be checked outside this screen. The caller still adds the isLoading check, as
 * the primary button does.
 */
fun isPrimaryActionEnabled(uiState: EmailAuthUiState): Boolean =
    if (uiState.rateLimitSecondsRemaining > 0) {
        false
    } else {
        when (uiState.stage) {
            // Sending needs an address that passes isValidEmailAddress and no running resend
            // countdown. While the countdown is above zero, a valid address still cannot trigger a
            // new send.
            EmailAuthStage.ENTER_EMAIL ->
                isValidEmailAddress(uiState.email) &&
                    uiState.resendSecondsRemaining == 0
            // Only length is checked, so "12345" keeps the button disabled, while "123456" or any
            // six characters enables it.
            EmailAuthStage.ENTER_CODE ->
                uiState.code.length == 6
        }
    }

/**
 * The email is inserted exactly as held in state, so the line shows what the user typed.
 */
private fun codeInstructionsText(
    email: String,
    locale: Locale,
): String =
    authText(
        locale = locale,
        english = "Enter the 6-digit code sent to $email",
        arabic = "أدخل الرمز المكون من 6 أرقام المرسل إلى $email",
        chinese = "请输入发送到 $email 的 6 位验证码",
        persian = "کد 6 رقمی ارسال شده به $email را وارد کنید",
        turkish = "$email adresine gönderilen 6 haneli kodu girin",
    )

/**
 * File-private palette shared by every composable above. Changing a value here restyles the whole
 * screen and affects no other file.
 */
private val BgPrimary = Color(0xFF0B1120)
private val BgCard = Color(0xFF141C2E)
private val BgElevated = Color(0xFF0F1629)
private val Border = Color(0xFF1E2B45)
private val TextPrimary = Color(0xFFF0F4F8)
private val TextSecondary = Color(0xFF94A3B8)
private val TextMuted = Color(0xFF64748B)
private val AccentPrimary = Color(0xFF6366F1)
private val AccentSecondary = Color(0xFF8B5CF6)
private val StatusConnected = Color(0xFF22C55E)
private val StatusDisconnected = Color(0xFFEF4444)
