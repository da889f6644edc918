/*
 * Renders one card's worth of account settings by reading the mutable state holders passed to its
 * constructor and forwarding user actions to the view model, to TelemetryManager, or to ActionRef
 * wrappers around those same state holders. Each `.value` read happens during composition, so
 * Compose recomposes this content whenever one of those states changes. The kill switch, DNS and
 * privacy rows are always drawn. The routing block appears only when `routingVisibleState` is
 * true, and its rule editor, template picker and hints appear only in `RoutingMode.RULES`.
 */
package app.session2

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.model.RoutingMode
import app.theme.AppColors
import app.vpn.ui.ContextClickAction

/**
 * Account settings section: kill switch, DNS protection, privacy toggles and, when enabled, routing options.
 */
class VpnSettingsComposable(
    private val context: android.content.Context,
    private val viewModel: VpnViewModel,
    private val settingsState: androidx.compose.runtime.MutableState<AccountState>,
    private val analyticsState: androidx.compose.runtime.MutableState<TelemetryConsentState>,
    private val routingVisibleState: androidx.compose.runtime.MutableState<Boolean>,
    private val routeChangeState: androidx.compose.runtime.MutableState<Boolean>,
    private val rulesState: androidx.compose.runtime.MutableState<List<String>>,
    private val templateFallbackState: androidx.compose.runtime.MutableState<Boolean>,
) : ComposableContent {

    /**
     * Called with a CardScope that the body never uses; the rows are emitted straight into the
     * caller's layout in the order written.
     */
    @Composable
    override fun invoke(scope: CardScope) {
        // Every localizedText call passes five strings in the same order: English, Arabic,
        // Chinese, Persian, Turkish. The click handler is remembered with `context` as its key, so
        // it is rebuilt only when the context instance changes.
        AccountComposables.ActionButton(
            icon = RoutesKillSwitchIcon(),
            title = LocalizedStrings.localizedText("Kill Switch", "مفتاح الإيقاف", "断网保护", "کلید قطع اضطراری", "Kill Switch"),
            actionLabel = LocalizedStrings.localizedText("Open", "فتح", "打开", "باز کردن", "Aç"),
            body = LocalizedStrings.localizedText(
                "Enable Android's Block connections without VPN in system VPN settings.",
                "فعّل خيار Android لحظر الاتصالات بدون VPN من إعدادات VPN في النظام.",
                "需在 Android VPN 系统设置中启用“阻止未使用 VPN 的连接”。",
                "گزینه مسدود کردن اتصال بدون VPN را در تنظیمات VPN اندروید فعال کن.",
                "Android VPN sistem ayarlarında VPN olmadan bağlantıları engellemeyi açın."
            ),
            onAction = remember(context) { ContextClickAction(context, 3) }
        )
        AccountComposables.SectionDivider()
        // `checked` comes from `settingsState` and is not written here. The switch shows a new
        // position only after something updates that state in response to
        // `setDnsProtectionEnabled`.
        AccountComposables.SwitchRow(
            icon = RoutesDnsIcon(),
            title = LocalizedStrings.localizedText("DNS Protection", "حماية DNS", "DNS 保护", "محافظت DNS", "DNS Koruması"),
            body = LocalizedStrings.localizedText(
                "Prefer Tunvale-controlled DNS while the VPN is active.",
                "استخدم DNS الخاص بـ Tunvale أثناء نشاط الـ VPN.",
                "VPN 激活时优先使用 Tunvale 控制的 DNS。",
                "وقتی VPN فعال است از DNS مدیریت\u200cشده توسط Tunvale استفاده کن.",
                "VPN etkinken Tunvale kontrollü DNS'i tercih et."
            ),
            checked = settingsState.value.dnsProtectionEnabled,
            onCheckedChange = viewModel::setDnsProtectionEnabled
        )
        // The values shown come from `analyticsState`, but changes go to TelemetryManager rather
        // than to the view model.
        AccountComposables.showPrivacySettings(
            analyticsEnabled = analyticsState.value.analyticsEnabled,
            crashReportsEnabled = analyticsState.value.crashReportsEnabled,
            onAnalyticsChanged = TelemetryManager::setAnalyticsEnabledByUser,
            onCrashReportsChanged = TelemetryManager::setCrashReportsEnabledByUser
        )
        // When this flag is false, the divider, the routing row and everything nested below it
        // leave the composition together.
        if (routingVisibleState.value) {
            AccountComposables.SectionDivider()
            // The ActionRef is remembered without keys, so one instance is kept for as long as
            // this branch stays composed; it wraps the `routeChangeState` field rather than the
            // view model.
            AccountComposables.ActionButton(
                modifier = Modifier.testTag("elteto.account.routing_mode"),
                icon = RoutesRoutingIcon(),
                title = LocalizedStrings.localizedText(
                    "Routing Mode",
                    "وضع التوجيه",
                    "路由模式",
                    "حالت مسیریابی",
                    "Yönlendirme Modu"
                ),
                actionLabel = LocalizedStrings.routingModeLabel(settingsState.value.routingMode),
                body = LocalizedStrings.localizedText(
                    "Controls how new Android VPN sessions route traffic.",
                    "يتحكم في كيفية توجيه جلسات Android VPN الجديدة.",
                    "控制新的 Android VPN 会话如何路由流量。",
                    "مشخص می\u200cکند نشست\u200cهای جدید VPN اندروید چگونه ترافیک را مسیردهی کنند.",
                    "Yeni Android VPN oturumlarının trafiği nasıl yönlendireceğini belirler."
                ),
                onAction = remember { ActionRef(routeChangeState, 22) }
            )
            // The rule list, template picker and hint exist only in rules mode. Switching to any
            // other mode drops them from the composition along with any effect they started.
            if (settingsState.value.routingMode == RoutingMode.RULES) {
                AccountComposables.SectionDivider()
                // Adding a rule goes through an ActionRef over `rulesState`, while removing one
                // calls the view model directly.
                AccountComposables.CustomRulesSection(
                    rules = settingsState.value.routingUserRules,
                    onAddRule = remember { ActionRef(rulesState, 23) },
                    onRemoveRule = viewModel::removeRoutingRule
                )
                AccountComposables.SectionDivider()
                // `showFallbackDialog` is read from `templateFallbackState`, and the dismiss
                // handler wraps that same state. Loading, error and selection come from
                // `settingsState`.
                AccountComposables.TemplatePicker(
                    templates = settingsState.value.routingTemplates,
                    selectedId = settingsState.value.selectedRoutingTemplateId,
                    loading = settingsState.value.routingTemplatesLoading,
                    error = settingsState.value.routingTemplatesError,
                    showFallbackDialog = templateFallbackState.value,
                    onDismissFallback = remember { ActionRef(templateFallbackState, 24) },
                    onSelect = viewModel::setRoutingTemplate,
                    onRetry = viewModel::refreshRoutingTemplates
                )
                if (settingsState.value.routingTemplateFallbackNotice) {
                    val message = LocalizedStrings.localizedText(
                        "The selected template is no longer available. Switched to the recommended China Direct template.",
                        "لم يعد القالب المحدد متاحًا. تم التبديل إلى القالب الموصى به «الاتصال المباشر بالصين».",
                        "所选模板已下线，已切换为推荐的「国内直连」。",
                        "قالب انتخاب\u200cشده دیگر در دسترس نیست. به قالب پیشنهادی «اتصال مستقیم چین» تغییر کرد.",
                        "Seçilen şablon artık kullanılamıyor. Önerilen «Çin Doğrudan» şablonuna geçildi."
                    )
                    Text(
                        text = message,
                        modifier = Modifier.padding(start = 44.dp, end = 4.dp, bottom = 8.dp),
                        color = AppColors.NoticeText,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Because the key is Unit, the effect starts once when the notice enters the
                    // composition. It is disposed when `routingTemplateFallbackNotice` turns false
                    // or the routing block leaves. The effect object is remembered per view model.
                    DisposableEffect(Unit, remember(viewModel) { ViewModelEffect(viewModel, 3) })
                }
                // Uses the same 44.dp start inset as the fallback notice, so both hint texts line
                // up. This one is always shown in rules mode.
                Text(
                    text = LocalizedStrings.localizedText(
                        "Saved immediately. Reconnect to apply while connected.",
                        "يتم الحفظ فوراً. أعد الاتصال لتطبيقه أثناء الاتصال الحالي.",
                        "设置会立即保存，当前已连接时请重新连接后生效。",
                        "فوراً ذخیره می\u200cشود. برای اعمال در اتصال فعلی، دوباره وصل شوید.",
                        "Anında kaydedilir. Bağlıyken uygulamak için yeniden bağlanın."
                    ),
                    modifier = Modifier.padding(start = 44.dp, end = 4.dp, bottom = 14.dp),
                    color = AppColors.HintText,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
