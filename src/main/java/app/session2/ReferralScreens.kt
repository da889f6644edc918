/*
 * Shows an invite-code entry screen whose state comes from a view model keyed per route instance,
 * and builds a layered contacts flow. The screen collects the view-model state, forwards edits and
 * submits, and reports success through an effect keyed on the result. Both input and navigation
 * are gated by the loading and success flags. buildContactsFlow maps the contacts into a
 * list-backed source and wraps it twice, first with trafficStore and then with tunnelRepository.
 */
package app.session2

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.model.ReferralBindResult
import java.util.Locale

@Composable
fun ReferralInviteScreen(
    bindingService: ReferralRefresher,
    referralCode: String?,
    routeInstanceId: Long,
    onBack: () -> Unit,
    onSuccess: (ReferralBindResult) -> Unit,
    locale: Locale,
    modifier: Modifier
) {
    // routeInstanceId is part of the key, so each navigation to this route gets its own view model
    // instead of reusing one stored under the same owner.
    val viewModel: CooldownViewModel = viewModel(
        key = "referral-bind-$routeInstanceId",
        factory = remember(bindingService, referralCode) {
            ReferralBindViewModelFactory(bindingService, referralCode)
        }
    )
    val uiState by viewModel.state.collectAsState()

    // While a request is loading, back presses are consumed and ignored.
    BackHandler {
        if (!uiState.isLoading) onBack()
    }

    // The effect restarts only when successResult changes, so onSuccess fires once per distinct
    // non-null result and not on every recomposition.
    LaunchedEffect(uiState.successResult) {
        uiState.successResult?.let(onSuccess)
    }

    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = LocalizedStrings.localizedText(
                english = "Enter Invite Code",
                arabic = "أدخل رمز الدعوة",
                chineseSimplified = "输入邀请码",
                persian = "کد دعوت را وارد کنید",
                turkish = "Davet Kodunu Gir"
            ),
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = LocalizedStrings.localizedText(
                english = "Enter a friend's invite code within 7 days of signup to unlock your referral reward.",
                arabic = "أدخل رمز دعوة صديق خلال 7 أيام من التسجيل لفتح مكافأة الدعوة.",
                chineseSimplified = "在注册后 7 天内输入好友邀请码，即可解锁邀请奖励。",
                persian = "تا 7 روز بعد از ثبت\u200cنام کد دعوت دوستتان را وارد کنید تا پاداش دعوت فعال شود.",
                turkish = "Kayıttan sonraki 7 gün içinde bir arkadaşınızın davet kodunu girerek ödülünüzü açın."
            ),
            style = MaterialTheme.typography.bodyMedium
        )
        OutlinedTextField(
            value = uiState.code,
            onValueChange = viewModel::updateCode,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading && !uiState.isSuccess,
            label = { Text("Invite code") },
            singleLine = true
        )
        uiState.errorMessage?.let { error ->
            val message = when (error) {
                is ReferralErrorMessage.Resource -> stringResource(error.resId)
                is ReferralErrorMessage.Localized -> {
                    // Pick the translation matching the locale's language prefix, English otherwise
                    val languageTag = locale.toLanguageTag().lowercase(Locale.US)
                    // Matching is by prefix, so "zh-hant-tw" selects the chinese field;
                    // lowercasing with Locale.US avoids case rules that depend on the device
                    // locale.
                    when {
                        languageTag.startsWith("ar") -> error.arabic
                        languageTag.startsWith("fa") -> error.persian
                        languageTag.startsWith("zh") -> error.chinese
                        languageTag.startsWith("tr") -> error.turkish
                        else -> error.english
                    }
                }
            }
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Button(
            onClick = viewModel::submit,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading && uiState.cooldownSecondsRemaining == 0 && !uiState.isSuccess
        ) { Text("Submit") }
        TextButton(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading
        ) { Text("Back") }
    }
}

fun buildContactsFlow(
    contacts: List<C.O_2>,
    tunnelRepository: E.l_2,
    trafficStore: E.f_2
): F1.m_2 {
    // Each contact is mapped through c() into a new ArrayList, which is passed together with false
    // and the value from app.update.Z_2.a().
    val source = F.m_2(
        ArrayList(contacts.map { F.i_2.d(it.c()) }),
        false,
        app.update.Z_2.a()
    )
    // The source is wrapped with 5000L and trafficStore, and the result then goes through
    // k4.d0_2.a.
    val timedSource = k4.d0_2.a(F.f_2(5000L, source, trafficStore))
    // The outer layer receives the wrapped source, tunnelRepository, the original contacts list
    // and 0.
    return k4.d0_2.a(C.P_2(timedSource, tunnelRepository, contacts, 0))
}
