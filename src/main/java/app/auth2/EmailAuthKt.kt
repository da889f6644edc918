/*
 * Draws a full-screen email-code sign-in or email-association flow in Compose and passes a
 * completed result back through a callback. EmailAuthScreen builds an EmailAuthViewModel through a
 * remembered factory, collects its uiState, and shows either the request-code stage or the code
 * stage inside a rounded surface, sending every user edit and button press back to the view model.
 * Completion flows out only through onSuccess, and back navigation goes through onBack. All
 * visible text goes through pickLocalized, which picks one of five languages from a Locale, and
 * resolveText applies the same rule to UiMessage values.
 */
package app.auth2

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.update.O_2
import app.update.Y_2
import r0.B1_2
import r0.C0_2
import r0.r1_2
import java.util.Locale

/**
 * Shared palette for the composables below and for textFieldColors, so changing one value recolors
 * every place that uses it.
 */
val screenBackgroundColor = Color(0xFF0B1120)
val sheetBackgroundColor = Color(0xFF141C2E)
val accentColor = Color(0xFF0F1629)
val borderColor = Color(0xFF1E2B45)
val titleColor = Color(0xFFF0F4F8)
val subtitleColor = Color(0xFF94A3B8)
val buttonColor = Color(0xFF64748B)
val gradientStartColor = Color(0xFF6366F1)
val gradientEndColor = Color(0xFF8B5CF6)
val errorColor = Color(0xFF22C55E)
val onPrimaryColor = Color(0xFFEF4444)

@Composable
fun EmailAuthScreen(
    dependencies: EmailAuthDependencies,
    mode: AuthMode,
    // Only used to build the view model key.
    sessionKey: Long,
    initialReferralCode: String?,
    onBack: () -> Unit,
    onSuccess: (EmailAuthCompletion) -> Unit,
    initialEmail: String?,
    initialMessage: UiMessage?,
    language: Locale,
    modifier: Modifier,
    onOtherEmail: () -> Unit,
    onHelp: () -> Unit,
    decorations: @Composable ColumnScope.() -> Unit,
) {
    // The factory is only consulted when viewModel has no instance stored under the key, so a
    // change to these inputs after the first composition does not rebuild an existing view model
    // unless the key changes too.
    val factory = remember(dependencies, mode, initialReferralCode, initialEmail, initialMessage) {
        EmailAuthViewModelFactory(
            dependencies = dependencies,
            mode = mode,
            initialReferralCode = initialReferralCode,
            initialEmail = initialEmail,
            initialMessage = initialMessage,
        )
    }
    val vm: EmailAuthViewModel = viewModel(
        key = "email-auth-${mode.name.lowercase(Locale.US)}-$sessionKey",
        factory = factory,
    )
    val uiState by vm.uiState.collectAsState()
    // Remembered per language and mode, so the two pickLocalized calls run again only when one of
    // those changes.
    val pageCopy = remember(language, mode) {
        if (mode == AuthMode.LOGIN) {
            AuthPageCopy(
                title = pickLocalized(
                    language,
                    english = "Sign in with Email",
                    arabic = "تسجيل الدخول بالبريد الإلكتروني",
                    chinese = "邮箱登录",
                    persian = "ورود با ایمیل",
                    turkish = "E-postayla Giriş Yap",
                ),
                subtitle = pickLocalized(
                    language,
                    english = "Sign in with a 6-digit email code to continue.",
                    arabic = "سجّل الدخول باستخدام رمز بريد إلكتروني من 6 أرقام للمتابعة.",
                    chinese = "通过 6 位邮箱验证码登录以继续。",
                    persian = "برای ادامه با کد ۶ رقمی ایمیل وارد شوید.",
                    turkish = "Devam etmek için 6 haneli e-posta koduyla giriş yapın.",
                ),
            )
        } else {
            AuthPageCopy(
                title = pickLocalized(
                    language,
                    english = "Associate Email",
                    arabic = "ربط البريد الإلكتروني",
                    chinese = "关联邮箱",
                    persian = "اتصال ایمیل",
                    turkish = "E-postayı Bağla",
                ),
                subtitle = pickLocalized(
                    language,
                    english = "Complete association with a 6-digit email code to sync and protect this device.",
                    arabic = "أكمل الربط عبر رمز بريد إلكتروني من 6 أرقام لمزامنة هذا الجهاز وحمايته.",
                    chinese = "通过 6 位邮箱验证码完成关联，同步并保护当前设备。",
                    persian = "با کد 6 رقمی ایمیل، اتصال را کامل کن تا این دستگاه همگام و محافظت شود.",
                    turkish = "Bu cihazı senkronize etmek ve korumak için 6 haneli e-posta koduyla bağlantıyı tamamlayın.",
                ),
            )
        }
    }

    // Runs on first composition and again whenever initialReferralCode changes, pushing the new
    // value into the view model.
    LaunchedEffect(initialReferralCode) {
        vm.syncInitialReferralCode(initialReferralCode)
    }

    // Keyed on completedAuth, so onSuccess fires once for each distinct non-null value while the
    // screen stays composed. A recomposition with the same value does not call it again, and null
    // does nothing.
    LaunchedEffect(uiState.completedAuth) {
        uiState.completedAuth?.let { onSuccess(it) }
    }

    // While loading, this handler is disabled, so system back is not handled here and onBack is
    // not called.
    BackHandler(
        enabled = !uiState.isLoading,
        onBack = onBack,
    )

    // Background comes before verticalScroll so it fills the viewport. Padding comes after the
    // scroll so the insets scroll with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("elteto.screen.email_auth")
            .background(screenBackgroundColor, RectangleShape)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
            .padding(top = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            // The on-screen back arrow follows the same rule as the system back handler and is
            // disabled while a request is loading.
            ActionButton(
                onClick = onBack,
                enabled = !uiState.isLoading,
            )
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon follows the current stage, so it changes as soon as the view model moves to
            // ENTER_CODE.
            StatusIcon(stage = uiState.stage)
            Text(
                text = pageCopy.title,
                color = titleColor,
                style = B1_2.a.current.d,
                textAlign = TextAlign.Center,
            )
            Text(
                text = pageCopy.subtitle,
                color = subtitleColor,
                style = B1_2.a.current.j,
                textAlign = TextAlign.Center,
            )
        }

        ContentSurface {
            // Only LOGIN crossfades between stages. Every other mode switches stages without the
            // animation.
            if (mode == AuthMode.LOGIN) {
                // Uses the lambda's stage instead of uiState.stage, so the outgoing content keeps
                // rendering its own stage while both fade for 180 ms.
                AnimatedContent(
                    targetState = uiState.stage,
                    transitionSpec = {
                        fadeIn(animationSpec = tween(180)) togetherWith fadeOut(animationSpec = tween(180))
                    },
                    label = "email-auth-login-stage",
                ) { stage ->
                    if (stage == AuthStage.REQUEST_CODE) {
                        RequestCodeStage(
                            language = language,
                            uiState = uiState,
                            onEmailChanged = vm::updateEmail,
                            onReferralCodeChanged = vm::updateReferralCode,
                            onSendCode = vm::sendCode,
                            onOtherEmail = onOtherEmail,
                        )
                    } else {
                        // Every stage other than REQUEST_CODE lands here.
                        CodeAndResultStage(
                            uiState = uiState,
                            language = language,
                            onCodeChanged = vm::updateCode,
                            onVerifyCode = vm::verifyCode,
                            onOtherEmail = onOtherEmail,
                            onResendCode = vm::resendCode,
                        )
                    }
                }
            } else if (uiState.stage == AuthStage.REQUEST_CODE) {
                RequestCodeStage(
                    language = language,
                    uiState = uiState,
                    onEmailChanged = vm::updateEmail,
                    onReferralCodeChanged = vm::updateReferralCode,
                    onSendCode = vm::sendCode,
                    onOtherEmail = onOtherEmail,
                )
            } else {
                // Same wiring as the animated branch, so any change to the stage callbacks has to
                // be made in both places.
                CodeAndResultStage(
                    uiState = uiState,
                    language = language,
                    onCodeChanged = vm::updateCode,
                    onVerifyCode = vm::verifyCode,
                    onOtherEmail = onOtherEmail,
                    onResendCode = vm::resendCode,
                )
            }

            Spacer(modifier = Modifier.height(2.dp))

            // The label is localized, but onHelp gets no language, so the caller decides what help
            // to show.
            TextButton(onClick = onHelp) {
                Text(
                    text = pickLocalized(
                        language,
                        english = "Help",
                        arabic = "المساعدة",
                        chinese = "帮助",
                        persian = "کمک",
                        turkish = "Yardım",
                    ),
                    color = gradientStartColor,
                )
            }

            // Caller-supplied content goes last inside the surface, below the Help button.
            decorations()
        }
    }
}

/**
 * Shows a 76 dp gradient circle whose icon depends on stage. ENTER_CODE gets Y_2.a(), and every
 * other stage, including REQUEST_CODE, gets O_2.b(). The null contentDescription makes the icon
 * decorative for accessibility services.
 */
@Composable
fun StatusIcon(
    stage: AuthStage,
) {
    Box(
        modifier = Modifier
            .size(76.dp)
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(gradientStartColor, gradientEndColor),
                ),
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = if (stage == AuthStage.ENTER_CODE) {
                Y_2.a()
            } else {
                O_2.b()
            },
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = Color.White,
        )
    }
}

/**
 * Wraps the stage content in a filled, bordered card. Background and border share one 24 dp corner
 * radius so the outline matches the fill, and the 20 dp padding comes last so the children sit
 * inside both.
 */
@Composable
fun ContentSurface(
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = sheetBackgroundColor, shape = RoundedCornerShape(24.dp))
            .border(width = 1.dp, color = borderColor, shape = RoundedCornerShape(24.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        content = content,
    )
}

/**
 * Draws text in a full-width rounded box. Padding comes after background, so the container color
 * also fills the 14 by 12 dp inset around the text.
 */
@Composable
fun LabelText(
    text: String,
    containerColor: Color,
    textColor: Color,
) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .background(color = containerColor, shape = RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        color = textColor,
        style = B1_2.a.current.k,
    )
}

/**
 * Circular 36 dp back button. Zero content padding lets the icon fit the fixed size without the
 * default button padding squeezing it, and disabled content is drawn at 60% alpha. The
 * AutoMirrored arrow flips under right-to-left layouts such as Arabic and Persian.
 */
@Composable
fun ActionButton(
    onClick: () -> Unit,
    enabled: Boolean,
) {
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .size(36.dp)
            .background(color = sheetBackgroundColor, shape = CircleShape)
            .border(width = 1.dp, color = borderColor, shape = CircleShape),
        enabled = enabled,
        colors = ButtonDefaults.textButtonColors(
            contentColor = buttonColor,
            disabledContentColor = buttonColor.copy(alpha = 0.6f),
        ),
        contentPadding = PaddingValues(0.dp),
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
        )
    }
}

/**
 * Passes fifteen palette colors to C0_2.c by position, so reordering the arguments changes which
 * slot receives which color.
 */
@Composable
fun textFieldColors(): r1_2 =
    C0_2.c(
        titleColor,
        titleColor,
        subtitleColor,
        accentColor,
        accentColor,
        accentColor.copy(alpha = 0.72f),
        gradientStartColor,
        gradientStartColor,
        borderColor,
        borderColor,
        gradientStartColor,
        buttonColor,
        buttonColor,
        gradientStartColor,
        buttonColor,
    )

/**
 * The when has no else branch, so a new UiMessage subtype will not compile here until it gets its
 * own branch. RawMessage text is returned as is, with no localization.
 */
fun resolveText(
    message: UiMessage,
    locale: Locale,
): String = when (message) {
    is RawMessage -> message.value
    is Localized -> pickLocalized(
        language = locale,
        english = message.english,
        arabic = message.arabic,
        chinese = message.chinese,
        persian = message.persian,
        turkish = message.turkish,
    )
}

/**
 * Matches on the lowercased BCP 47 language tag prefix, and anything unmatched falls back to
 * English. For example, Locale("fa", "IR") gives "fa-ir" and returns persian, zh-Hant-TW gives
 * "zh-hant-tw" and returns chinese, and Locale.ROOT gives "und" and returns english.
 */
fun pickLocalized(
    language: Locale,
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): String {
    // toLanguageTag always uses BCP 47 codes, and lowercasing lets the prefix checks below ignore
    // case.
    val normalizedLanguage = language.toLanguageTag().lowercase(Locale.US)
    return when {
        normalizedLanguage.startsWith("ar") -> arabic
        normalizedLanguage.startsWith("fa") -> persian
        normalizedLanguage.startsWith("zh") -> chinese
        normalizedLanguage.startsWith("tr") -> turkish
        else -> english
    }
}
