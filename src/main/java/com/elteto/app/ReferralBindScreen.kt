/*
 * Renders the screen where a user binds an invite code, plus helpers that turn its messages into
 * text. ReferralBindRoute gets a view model keyed by routeId and collects its uiState. That state
 * locks the field, the submit button and back navigation while loading, during a cooldown or while
 * a bind awaits refresh. A success is passed to onSuccess from an effect. Error messages go
 * through resolve, which picks raw text, a key lookup or a locale-chosen translation.
 */
package com.elteto.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.elteto.core.model.ReferralBindResult

import java.util.Locale

@Composable
fun ReferralBindRoute(
    bindingService: ReferralBindingService,
    initialCode: String?,
    routeId: Long,
    onBack: () -> Unit,
    onSuccess: (ReferralBindResult) -> Unit,
    locale: Locale = Locale.getDefault(),
    modifier: Modifier = Modifier
) {
    // Remembered per bindingService and initialCode so recomposition reuses the factory.
    // viewModel() only consults it when no instance exists yet for the key.
    val viewModelFactory = remember(bindingService, initialCode) {
        ReferralBindViewModelFactory(bindingService, initialCode)
    }
    // Keying by routeId gives each route entry its own view model, so two entries of this screen
    // never share state.
    val viewModel: ReferralBindViewModel = viewModel(
        key = "referral-bind-$routeId",
        factory = viewModelFactory
    )
    val uiState by viewModel.uiState.collectAsState()

    // While loading, a system back press is consumed and does nothing.
    BackHandler {
        if (!uiState.isLoading) {
            onBack()
        }
    }

    // Restarts only when successResult changes, so onSuccess fires once per distinct result, and
    // only while isSuccess is also true.
    LaunchedEffect(uiState.successResult) {
        val result = uiState.successResult ?: return@LaunchedEffect
        if (uiState.isSuccess) {
            onSuccess(result)
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = localizedString(
                english = "Enter Invite Code",
                arabic = "أدخل رمز الدعوة",
                chinese = "输入邀请码",
                persian = "کد دعوت را وارد کنید",
                turkish = "Davet Kodunu Gir"
            ),
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = localizedString(
                english = "Enter a friend's invite code within 7 days of signup to unlock your referral reward.",
                arabic = "أدخل رمز دعوة صديق خلال 7 أيام من التسجيل لفتح مكافأة الدعوة.",
                chinese = "在注册后 7 天内输入好友邀请码，即可解锁邀请奖励。",
                persian = "تا 7 روز بعد از ثبت\u200cنام کد دعوت دوستتان را وارد کنید تا پاداش دعوت فعال شود.",
                turkish = "Kayıttan sonraki 7 gün içinde bir arkadaşınızın davet kodunu girerek ödülünüzü açın."
            ),
            style = MaterialTheme.typography.bodyMedium
        )

        // Locked while loading and once boundPendingRefresh is set, so the code cannot change
        // after submission.
        OutlinedTextField(
            value = uiState.code,
            onValueChange = viewModel::updateCode,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading && !uiState.boundPendingRefresh,
            label = { Text("Invite Code") },
            singleLine = true
        )

        uiState.errorMessage?.let { message ->
            Text(
                text = resolve(message, locale),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // All three conditions must hold: not loading, cooldown at zero and no bind pending
        // refresh.
        Button(
            onClick = viewModel::submit,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading && uiState.cooldownSecondsRemaining == 0 && !uiState.boundPendingRefresh
        ) {
            // Loading wins over the cooldown label. For example, with 12 seconds remaining and no
            // request running, the English label reads "Try again in 12 s".
            if (uiState.isLoading) {
                CircularProgressIndicator()
            } else if (uiState.cooldownSecondsRemaining > 0) {
                Text(localizedTemplate(
                    english = "Try again in %s s",
                    arabic = "حاول مرة أخرى بعد %s ث",
                    chinese = "%s 秒后可重试",
                    persian = "%s ثانیه دیگر دوباره تلاش کنید",
                    turkish = "%s sn sonra tekrar deneyin",
                    args = arrayOf(uiState.cooldownSecondsRemaining.toString())
                ))
            } else {
                Text(localizedString(
                    english = "Bind Invite Code",
                    arabic = "ربط رمز الدعوة",
                    chinese = "绑定邀请码",
                    persian = "اتصال کد دعوت",
                    turkish = "Davet Kodunu Bağla"
                ))
            }
        }

        // Disabled only while loading, matching BackHandler, even when boundPendingRefresh is set.
        TextButton(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading
        ) {
            Text("Back")
        }
    }
}

/**
 * Bundles five translations so the language is picked only when resolve displays the message.
 */
internal fun localizedReferralBindMessage(
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String
): ReferralBindMessage.Localized {
    return ReferralBindMessage.Localized(
        english = english,
        arabic = arabic,
        chinese = chinese,
        persian = persian,
        turkish = turkish
    )
}

private fun referralBindText(
    locale: Locale,
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String
): String {
    // Matches on the lowercased language tag prefix, lowercased with Locale.US to avoid
    // locale-specific case rules. For example, "fa-IR" becomes "fa-ir" and selects persian, while
    // "en-US" or "de" fall back to english.
    val languageTag = locale.toLanguageTag().lowercase(Locale.US)
    return when {
        languageTag.startsWith("ar") -> arabic
        languageTag.startsWith("fa") -> persian
        languageTag.startsWith("zh") -> chinese
        languageTag.startsWith("tr") -> turkish
        else -> english
    }
}

@Composable
private fun resolve(message: ReferralBindMessage, locale: Locale): String {
    // Only the Localized branch uses the locale argument. Raw text is shown unchanged, and Key
    // goes through localizedReferralErrorMessage.
    return when (message) {
        is ReferralBindMessage.Raw -> message.value
        is ReferralBindMessage.Key -> localizedReferralErrorMessage(message.value)
        is ReferralBindMessage.Localized -> referralBindText(
            locale = locale,
            english = message.english,
            arabic = message.arabic,
            chinese = message.chinese,
            persian = message.persian,
            turkish = message.turkish
        )
    }
}

/**
 * A null, empty or whitespace-only message becomes "unknown". Otherwise the message is trimmed, so
 * "  timeout " yields "timeout".
 */
internal fun referralBindAnalyticsErrorType(throwable: Throwable): String =
    throwable.message?.trim()?.takeIf { it.isNotBlank() } ?: "unknown"

private const val DEFAULT_RATE_LIMIT_SECONDS = 60L

/**
 * Based on System.nanoTime, so it ignores wall-clock changes. Only the difference between two
 * calls is meaningful.
 */
fun monotonicMillis(): Long = System.nanoTime() / 1_000_000L
