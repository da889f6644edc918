/*
 * Builds the Compose screens shown during onboarding. OnboardingCard lays out a scrollable page
 * with an optional logo, an uppercase tag pill, a headline and body text, and then the content the
 * caller passes in. The welcome and privacy screens both fill that frame with their own controls.
 * The privacy screen keeps its two consent switches in saveable local state and writes them to
 * TelemetryManager only when the accept button is pressed, just before it calls onAccept. Outside
 * pages open through openUrl, which reports a failed launch instead of letting it propagate.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.bootstrap.BootstrapUiState
import app.main.UiComponents
import app.session2.Localization
import app.session2.TelemetryManager
import app.util.ResultUtils
import app.theme.AppColors
import app.theme.Dimens

/**
 * Apart from the scroll position in OnboardingCard and the two switches in PrivacyScreen, every
 * value these composables show comes from parameters, Localization or TelemetryManager.
 */
object OnboardingScreens {
    /**
     * title is not the headline. It becomes a small uppercase tag, subtitle becomes the large
     * headline, and body sits under it in muted text. content runs in the outer Column's scope, so
     * its children get the same Space3 spacing and start alignment, below the centered header.
     */
    @Composable
    fun OnboardingCard(
        showLogo: Boolean = true,
        title: String,
        subtitle: String,
        body: String,
        modifier: Modifier,
        content: @Composable ColumnScope.() -> Unit,
    ) {
        // The uppercase conversion uses the locale Localization reports, not the device default.
        // For example, a Turkish locale maps a lowercase i to a dotted capital I.
        val locale = Localization.currentLocale()
        // Modifier order matters here. The caller's modifier comes first, then fill and
        // background, then scrolling. Padding comes after verticalScroll, so it sits inside the
        // scrolled content while the background still reaches the screen edges.
        Column(
            modifier = modifier
                .then(Modifier.fillMaxSize())
                .background(AppColors.Background)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.Space5)
                .padding(top = 48.dp, bottom = Dimens.Space4),
            verticalArrangement = Arrangement.spacedBy(Dimens.Space3),
            horizontalAlignment = Alignment.Start,
        ) {
            // The full-width Box centers the header column, so the header is centered while the
            // caller's content below stays start-aligned.
            Box(
                modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.Space1),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(Dimens.Space2),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // PrivacyScreen passes false here. WelcomeScreen keeps the default and gets a
                    // 96 dp logo.
                    if (showLogo) {
                        AppLogo(modifier = Modifier.size(96.dp))
                    }
                    val tag = title.uppercase(locale)
                    // One theme color gives three tones: full primary for the text, 32% alpha for
                    // the border and 12% alpha for the fill.
                    UiComponents.Pill(
                        text = tag,
                        color = AppColors.Primary,
                        borderColor = AppColors.Primary.copy(alpha = 0.32f),
                        containerColor = AppColors.Primary.copy(alpha = 0.12f),
                    )
                    Text(
                        text = subtitle,
                        color = AppColors.Text,
                        style = MaterialTheme.typography.headlineLarge,
                    )
                    Text(
                        text = body,
                        color = AppColors.TextMuted,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
            // Content is placed after the header Box rather than inside it, so it is not centered.
            content()
        }
    }

    // Label with a switch on the right.
    @Composable
    fun ActionButton(
        text: String,
        enabled: Boolean,
        onClick: (Boolean) -> Unit,
        modifier: Modifier,
    ) {
        // The label has weight 1f, so it takes all the width the switch leaves and wraps instead
        // of pushing the switch off screen. The switch only shows enabled, and onClick receives
        // the new checked value. The caller must store that value, or the toggle will not move.
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = AppColors.Text,
                style = MaterialTheme.typography.bodyMedium,
            )
            Switch(checked = enabled, onCheckedChange = onClick)
        }
    }

    /**
     * Only the clickable modifier makes this Text act as a link. The whole text bounds take the
     * tap, and onClick runs with no argument.
     */
    @Composable
    fun LinkText(
        text: String,
        onClick: () -> Unit,
    ) {
        Text(
            text = text,
            modifier = Modifier.clickable(onClick = onClick),
            color = AppColors.Primary,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // Bullet-point line.
    @Composable
    fun TitleText(text: String) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.Space2),
            verticalAlignment = Alignment.Top,
        ) {
            // The 7 dp top padding moves the 8 dp dot down toward the first line of text. Because
            // the row aligns to the top, the dot stays beside the opening line when the text
            // wraps.
            Box(
                modifier = Modifier
                    .padding(top = 7.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(AppColors.Accent),
            )
            Text(
                text = text,
                color = AppColors.TextMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    /**
     * Title and body are handed to SurfaceCard as its content, so that component decides their
     * container and arrangement.
     */
    @Composable
    fun InfoCard(
        title: String,
        body: String,
        modifier: Modifier,
    ) {
        UiComponents.SurfaceCard(modifier = modifier) {
            Text(
                text = title,
                color = AppColors.Text,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = body,
                color = AppColors.TextMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    /**
     * Offers two exits: the full-width button forwards to onContinueAsGuest, and the link below it
     * forwards to onOpenLogin. The screen stores nothing itself.
     */
    @Composable
    fun WelcomeScreen(
        @Suppress("UNUSED_PARAMETER") state: BootstrapUiState,
        onContinueAsGuest: () -> Unit,
        onOpenLogin: () -> Unit,
        modifier: Modifier = Modifier,
    ) {
        // Every visible string is passed to Localization.localizedText in five languages: English,
        // Arabic, Chinese, Persian and Turkish.
        OnboardingCard(
            title = Localization.localizedText(
                en = "Welcome",
                ar = "مرحبًا",
                zh = "欢迎",
                fa = "خوش آمدید",
                tr = "Hoş Geldiniz",
            ),
            subtitle = Localization.localizedText(
                en = "Secure access without friction.",
                ar = "وصول آمن بدون تعقيد.",
                zh = "顺滑开启安全访问。",
                fa = "دسترسی امن بدون اصطکاک.",
                tr = "Sürtünmesiz güvenli erişim.",
            ),
            body = Localization.localizedText(
                en = "Start as a guest, pick a server in seconds, and link an email whenever you want to keep your access.",
                ar = "ابدأ كضيف، واختر خادمًا في ثوانٍ، واربط بريدًا إلكترونيًا متى شئت للحفاظ على وصولك.",
                zh = "以访客身份开始，几秒内选好服务器；想保留访问权限时，随时关联邮箱。",
                fa = "به‌عنوان مهمان شروع کن، در چند ثانیه سرور را انتخاب کن و هر وقت خواستی برای حفظ دسترسی، ایمیل را متصل کن.",
                tr = "Misafir olarak başla, saniyeler içinde bir sunucu seç ve erişimini korumak istediğinde istediğin zaman bir e-posta bağla.",
            ),
            modifier = modifier,
        ) {
            Button(
                onClick = onContinueAsGuest,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = Localization.localizedText(
                        en = "Continue as guest",
                        ar = "الاستمرار كضيف",
                        zh = "以游客继续",
                        fa = "ادامه به‌صورت مهمان",
                        tr = "Misafir olarak devam et",
                    ),
                )
            }
            LinkText(
                text = Localization.localizedText(
                    en = "Log in",
                    ar = "تسجيل الدخول",
                    zh = "登录",
                    fa = "ورود",
                    tr = "Giriş yap",
                ),
                onClick = onOpenLogin,
            )
        }
    }

    /**
     * The default switch values are read once from TelemetryManager's current consent and
     * remembered. Later consent changes therefore do not reset the defaults while this screen
     * stays in the composition.
     */
    @Composable
    fun PrivacyScreen(
        onAccept: () -> Unit,
        modifier: Modifier = Modifier,
        analyticsEnabled: Boolean = remember { TelemetryManager.consent.value.analyticsEnabled },
        crashReportsEnabled: Boolean = remember { TelemetryManager.consent.value.crashReportsEnabled },
    ) {
        val context = LocalContext.current
        // rememberSaveable keeps the switch positions across configuration changes and saved-state
        // restoration. Its initializer runs only the first time, so a different analyticsEnabled
        // or crashReportsEnabled argument passed later is ignored.
        val analyticsPreference = rememberSaveable { mutableStateOf(analyticsEnabled) }
        val crashPreference = rememberSaveable { mutableStateOf(crashReportsEnabled) }

        OnboardingCard(
            showLogo = false,
            title = Localization.localizedText(
                en = "Privacy",
                ar = "الخصوصية",
                zh = "隐私",
                fa = "حریم خصوصی",
                tr = "Gizlilik",
            ),
            subtitle = Localization.localizedText(
                en = "Private access starts with clear consent.",
                ar = "الوصول الخاص يبدأ بموافقة واضحة.",
                zh = "私密访问始于清晰的同意。",
                fa = "دسترسی خصوصی با رضایت شفاف شروع می‌شود.",
                tr = "Özel erişim açık rıza ile başlar.",
            ),
            body = Localization.localizedText(
                en = "Pekpik stores the minimum session, routing, and device data needed to restore access and keep the VPN stable on Android.",
                ar = "يحتفظ Pekpik بالحد الأدنى من بيانات الجلسة والتوجيه والجهاز المطلوبة لاستعادة الوصول والحفاظ على استقرار VPN على Android.",
                zh = "Pekpik 仅保存恢复访问和保持 Android VPN 稳定所需的最少会话、路由和设备数据。",
                fa = "Pekpik حداقل داده‌های نشست، مسیریابی و دستگاه را نگه می‌دارد تا دسترسی را بازیابی کند و VPN را در Android پایدار نگه دارد.",
                tr = "Pekpik, erişimi geri yüklemek ve VPN'i Android'de kararlı tutmak için gereken en az oturum, yönlendirme ve cihaz verisini saklar.",
            ),
            modifier = modifier,
        ) {
            // Toggling a switch only updates local state. Nothing reaches TelemetryManager until
            // the accept button is pressed.
            ActionButton(
                text = Localization.localizedText(
                    en = "Usage analytics",
                    ar = "تحليلات الاستخدام",
                    zh = "使用分析",
                    fa = "تحلیل استفاده",
                    tr = "Kullanım analitiği",
                ),
                enabled = analyticsPreference.value,
                onClick = { analyticsPreference.value = it },
                modifier = Modifier,
            )
            ActionButton(
                text = Localization.localizedText(
                    en = "Crash reports",
                    ar = "تقارير الأعطال",
                    zh = "崩溃报告",
                    fa = "گزارش‌های خرابی",
                    tr = "Çökme raporları",
                ),
                enabled = crashPreference.value,
                onClick = { crashPreference.value = it },
                modifier = Modifier,
            )
            // The context is read from LocalContext during composition. openUrl adds NEW_TASK, so
            // starting the view intent does not depend on that context being an Activity.
            LinkText(
                text = Localization.localizedText(
                    en = "Privacy policy",
                    ar = "سياسة الخصوصية",
                    zh = "隐私政策",
                    fa = "سیاست حفظ حریم خصوصی",
                    tr = "Gizlilik politikası",
                ),
                onClick = { openUrl(context, "https://app.example/privacy") },
            )
            // onAccept takes no arguments, so the current switch values are stored here before it
            // runs.
            Button(
                onClick = {
                    TelemetryManager.setAnalyticsConsent(analyticsPreference.value)
                    TelemetryManager.setCrashConsent(crashPreference.value)
                    onAccept()
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = Localization.localizedText(
                        en = "Accept and continue",
                        ar = "موافقة ومتابعة",
                        zh = "同意并继续",
                        fa = "پذیرفتن و ادامه",
                        tr = "Kabul et ve devam et",
                    ),
                )
            }
        }
    }

    /**
     * Starts an ACTION_VIEW intent for the url, and NEW_TASK lets a non-Activity context start it.
     * If no app can handle the intent, startActivity throws ActivityNotFoundException. runCatching
     * catches that and any other exception and passes it to ResultUtils.reportFailure, so the tap
     * does not crash the caller.
     */
    fun openUrl(context: Context, url: String) {
        runCatching {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }.onFailure { ResultUtils.reportFailure(it) }
    }
}
