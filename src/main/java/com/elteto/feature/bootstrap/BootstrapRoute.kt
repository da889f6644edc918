/*
 * Renders the startup screen that shows the progress of a bootstrap step and hands its result to
 * the caller. BootstrapRoute gets a BootstrapViewModel through a factory built from the given
 * dependencies and collects its uiState. It then redraws a header, a status card and, when an
 * error message exists, a retry button that calls back into the same ViewModel. Once the state
 * stops loading with a destination set, onResolved receives that state so the caller can navigate.
 * Every fixed label goes through localText, which picks one of five hard-coded translations from
 * the locale, and every explicit color comes from the private palette at the end.
 */
package com.elteto.feature.bootstrap

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale

@Composable
fun BootstrapRoute(
    dependencies: BootstrapDependencies,
    onResolved: (BootstrapUiState) -> Unit = {},
    locale: Locale = Locale.getDefault(),
    modifier: Modifier = Modifier,
    key: String = "bootstrap",
) {
    // Remembered per dependencies instance so recomposition doesn't build a new factory. The
    // viewModel call only uses the factory when no ViewModel exists yet under the key, so new
    // dependencies passed later with the same key keep the existing ViewModel.
    val factory =
        remember(dependencies) {
            BootstrapViewModelFactory(dependencies)
        }
    // The key is prefixed, so the default gives "bootstrap:bootstrap". Two routes in the same
    // ViewModelStoreOwner with different key values get separate ViewModels, while equal keys
    // share one.
    val viewModel: BootstrapViewModel =
        viewModel(key = "bootstrap:$key", factory = factory)
    // Reading through the delegate makes this composable recompose on every uiState emission.
    val state by viewModel.uiState.collectAsState()

    // Keyed only on isLoading and destination, so the callback runs again only when one of them
    // changes. A state going from loading to not loading with destination HOME fires once; a later
    // emission that changes only statusLine or errorMessage does not.
    LaunchedEffect(state.isLoading, state.destination) {
        if (!state.isLoading && state.destination != null) {
            onResolved(state)
        }
    }

    // The background comes before verticalScroll so it fills the whole viewport. Both paddings
    // come after the scroll, so they inset the scrolling content by 24dp on each side, 56dp at the
    // top and 32dp at the bottom.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(BgPrimary)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(top = 56.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription marks the image as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource(id = R.drawable.bootstrap_pik),
            contentDescription = null,
            modifier = Modifier.size(96.dp),
        )
        Text(
            text =
                localText(
                    locale = locale,
                    english = "Preparing Pekpik VPN",
                    arabic = "جارٍ تجهيز Pekpik VPN",
                    chinese = "正在准备 Pekpik VPN",
                    persian = "در حال آماده‌سازی Pekpik VPN",
                    turkish = "Pekpik VPN hazırlanıyor",
                ),
            color = TextPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )
        // statusLine is shown exactly as the ViewModel supplies it and does not pass through
        // localText.
        Text(
            text = state.statusLine,
            color = TextSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        StatusCard(state = state, locale = locale)
        if (state.isLoading) {
            CircularProgressIndicator(
                color = AccentPrimary,
                strokeWidth = 2.dp,
            )
        }
        // The error text and retry button appear whenever errorMessage is non-null, whatever
        // isLoading says. Tapping the button calls retry on the ViewModel obtained above.
        state.errorMessage?.let { errorMessage ->
            Text(
                text = errorMessage,
                color = StatusDisconnected,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            Button(
                onClick = viewModel::retry,
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = StatusConnected,
                        contentColor = BgPrimary,
                    ),
                shape = RoundedCornerShape(16.dp),
            ) {
                Text(
                    text =
                        localText(
                            locale = locale,
                            english = "Retry Bootstrap",
                            arabic = "إعادة المحاولة",
                            chinese = "重试启动",
                            persian = "تلاش دوباره",
                            turkish = "Başlatmayı Yeniden Dene",
                        ),
                )
            }
        }
    }
}

@Composable
private fun StatusCard(
    state: BootstrapUiState,
    locale: Locale,
) {
    // Background and border share the same 24dp rounded shape so the outline follows the filled
    // area. Padding comes last, so the rows sit 20dp inside the border.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(
                    BgCard,
                    RoundedCornerShape(24.dp),
                )
                .border(
                    width = 1.dp,
                    color = Border,
                    shape = RoundedCornerShape(24.dp),
                )
                .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only this row is highlighted; a null destination shows the Blocked label.
        BootstrapMetricRow(
            label =
                localText(
                    locale = locale,
                    english = "Next route",
                    arabic = "الوجهة التالية",
                    chinese = "下一步",
                    persian = "مسیر بعدی",
                    turkish = "Sonraki Yol",
                ),
            value = localizedDestinationLabel(state.destination, locale),
            highlight = true,
        )
        BootstrapMetricRow(
            label =
                localText(
                    locale = locale,
                    english = "Session",
                    arabic = "الجلسة",
                    chinese = "会话",
                    persian = "نشست",
                    turkish = "Oturum",
                ),
            value = localizedSessionSummary(state.sessionSummary, locale),
        )
        // The count is printed with toString, so it uses plain ASCII digits in every locale.
        BootstrapMetricRow(
            label =
                localText(
                    locale = locale,
                    english = "Servers ready",
                    arabic = "الخوادم الجاهزة",
                    chinese = "已就绪服务器",
                    persian = "سرورهای آماده",
                    turkish = "Hazır Sunucular",
                ),
            value = state.serverCount.toString(),
        )
        // The footer sentence switches between the in-progress and finished wording as isLoading
        // changes.
        Text(
            text =
                if (state.isLoading) {
                    localText(
                        locale = locale,
                        english = "Restoring session, loading cached preferences, and refreshing the server snapshot.",
                        arabic = "جارٍ استعادة الجلسة وتحميل التفضيلات المؤقتة وتحديث لقطة الخوادم.",
                        chinese = "正在恢复会话、加载缓存偏好并刷新服务器快照。",
                        persian = "در حال بازیابی نشست، بارگذاری تنظیمات کش‌شده و تازه‌سازی نمای سرورها.",
                        turkish = "Oturum geri yükleniyor, önbellek tercihleri yükleniyor ve sunucu görünümü yenileniyor.",
                    )
                } else {
                    localText(
                        locale = locale,
                        english = "Bootstrap finished. Pekpik can now route you to the appropriate product screen.",
                        arabic = "اكتمل التمهيد. يمكن لـ Pekpik الآن توجيهك إلى شاشة المنتج المناسبة.",
                        chinese = "启动完成。Pekpik 现在可以将你带到正确的产品页面。",
                        persian = "راه‌اندازی تمام شد. Pekpik اکنون می‌تواند شما را به صفحه مناسب هدایت کند.",
                        turkish = "Başlatma tamamlandı. Pekpik artık sizi uygun ürün ekranına yönlendirebilir.",
                    )
                },
            color = TextMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun BootstrapMetricRow(
    label: String,
    value: String,
    highlight: Boolean = false,
) {
    // SpaceBetween pins the label to the start edge and the value to the end edge, whatever their
    // lengths.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = TextMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        // highlight swaps TextPrimary for StatusConnected on the value only; the label stays
        // muted.
        Text(
            text = value,
            color = if (highlight) StatusConnected else TextPrimary,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

// Picks the text by language-tag prefix, falling back to English.
private fun localText(
    locale: Locale,
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): String {
    val languageTag = locale.toLanguageTag().lowercase(Locale.US)
    // No prefix here starts another, so branch order doesn't change the result. Tags such as
    // "en-GB" or "de-DE" fall through to english.
    return when {
        languageTag.startsWith("ar") -> arabic
        languageTag.startsWith("fa") -> persian
        languageTag.startsWith("zh") -> chinese
        languageTag.startsWith("tr") -> turkish
        else -> english
    }
}

/**
 * The when has branches for ONBOARDING, PRIVACY, HOME and null and no else. Because it is an
 * expression, a new enum constant makes it fail to compile until a branch is added.
 */
private fun localizedDestinationLabel(
    destination: BootstrapDestination?,
    locale: Locale,
): String =
    when (destination) {
        BootstrapDestination.ONBOARDING ->
            localText(
                locale = locale,
                english = "Onboarding",
                arabic = "الترحيب",
                chinese = "引导",
                persian = "ورود اولیه",
                turkish = "Karşılama",
            )
        BootstrapDestination.PRIVACY ->
            localText(
                locale = locale,
                english = "Privacy",
                arabic = "الخصوصية",
                chinese = "隐私",
                persian = "حریم خصوصی",
                turkish = "Gizlilik",
            )
        BootstrapDestination.HOME ->
            localText(
                locale = locale,
                english = "Home",
                arabic = "الرئيسية",
                chinese = "主页",
                persian = "خانه",
                turkish = "Ana Sayfa",
            )
        // Null gets the Blocked label, which the card shows while no destination has been
        // resolved.
        null ->
            localText(
                locale = locale,
                english = "Blocked",
                arabic = "معلّق",
                chinese = "阻塞",
                persian = "متوقف",
                turkish = "Beklemede",
            )
    }

/**
 * Maps the summary string to a short label. Anything not matched below is shown untranslated up to
 * its first colon: "premium:7" becomes "premium", and a summary with no colon is shown whole.
 */
private fun localizedSessionSummary(
    sessionSummary: String,
    locale: Locale,
): String =
    when {
        // A summary such as "user:42" shows as Linked; the id after the colon is never displayed.
        sessionSummary.startsWith("user:") ->
            localText(
                locale = locale,
                english = "Linked",
                arabic = "مرتبط",
                chinese = "已绑定",
                persian = "متصل",
                turkish = "Bağlı",
            )
        // Matches any summary beginning with guest, such as "guest" or "guest:abc". It cannot
        // overlap the user: prefix.
        sessionSummary.startsWith("guest") ->
            localText(
                locale = locale,
                english = "Guest",
                arabic = "ضيف",
                chinese = "访客",
                persian = "مهمان",
                turkish = "Misafir",
            )
        // These two exact values share the Guest label with the prefix case above, so a logged-out
        // session looks the same as a guest one.
        sessionSummary == "logged_out" || sessionSummary == "not-initialized" ->
            localText(
                locale = locale,
                english = "Guest",
                arabic = "ضيف",
                chinese = "访客",
                persian = "مهمان",
                turkish = "Misafir",
            )
        // Only the exact lowercase "unknown" reaches this branch; "Unknown" would fall to the else
        // and be shown raw.
        sessionSummary == "unknown" ->
            localText(
                locale = locale,
                english = "Unknown",
                arabic = "غير معروف",
                chinese = "未知",
                persian = "نامشخص",
                turkish = "Bilinmiyor",
            )
        else -> sessionSummary.substringBefore(":")
    }

/**
 * These fixed ARGB values supply every explicit color in this file instead of MaterialTheme's
 * color scheme; only typography comes from the theme.
 */
private val BgPrimary = Color(0xFF0B1120)
private val BgCard = Color(0xFF141C2E)
private val Border = Color(0xFF1E2B45)
private val TextPrimary = Color(0xFFF0F4F8)
private val TextSecondary = Color(0xFF94A3B8)
private val TextMuted = Color(0xFF64748B)
private val AccentPrimary = Color(0xFF6366F1)
private val AccentSecondary = Color(0xFF8B5CF6)
/**
 * Used both for the highlighted destination value and for the retry button background, while
 * StatusDisconnected colors the error text.
 */
private val StatusConnected = Color(0xFF22C55E)
private val StatusDisconnected = Color(0xFFEF4444)
