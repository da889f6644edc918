/*
 * Hosts the premium paywall as a Compose dialog, plus the fixed labels and localized texts it
 * shows. PaywallRoute gets or creates a view model stored under a key built from the route
 * instance id. It collects that model's UI state and passes the state, along with the model's
 * methods as callbacks, to PaywallDialog, which wraps PaywallSheetContent in a Dialog. Closing and
 * the boost-ad path both go through small helpers. Each helper tells the view model first, then
 * launches a coroutine that reports premium access and only then dismisses. The remaining
 * composables draw the header, loading, error, notice, feature and success blocks, with most texts
 * picked through localizedString from five language variants.
 */
package com.elteto.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elteto.core.designsystem.EltetoCard
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.model.PaywallPackageType
import com.elteto.core.model.PaywallPurchaseOutcome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Maps each context to a fixed lowercase label. The when is exhaustive over the enum, so a new
 * PaywallContext value will not compile until it gets a label here. DEFAULT is the only case whose
 * label ("manual") differs from its constant name.
 */
internal fun PaywallContext.funnelTrigger(): String = when (this) {
    PaywallContext.DEFAULT -> "manual"
    PaywallContext.HEAVY_TRAFFIC -> "heavy_traffic"
    PaywallContext.TRAFFIC_EXHAUSTED -> "traffic_exhausted"
    PaywallContext.PROMO_EXPIRED -> "promo_expired"
    PaywallContext.ONBOARDING -> "onboarding"
    PaywallContext.BOOST_EXPIRED -> "boost_expired"
}

/**
 * Branch order matters: CANCELLED and PENDING are checked before entitlement, so outcome CANCELLED
 * with entitled true still gives "cancelled". Any other outcome gives "purchased" when entitled is
 * true and "not_activated" when it is false.
 */
internal fun funnelPurchaseResult(
    outcome: PaywallPurchaseOutcome,
    entitled: Boolean,
): String = when {
    outcome == PaywallPurchaseOutcome.CANCELLED -> "cancelled"
    outcome == PaywallPurchaseOutcome.PENDING -> "pending"
    entitled -> "purchased"
    else -> "not_activated"
}

/**
 * onEntitlementActivated goes only into the factory. onPurchaseFinished receives just the
 * hasPremiumAccess flag of the state at the moment the sheet closes, and it always runs before
 * onDismiss.
 */
@Composable
internal fun PaywallRoute(
    dependencies: PaywallDependencies,
    presentation: PaywallPresentation,
    onDismiss: () -> Unit,
    onPresented: suspend (PaywallContext) -> Unit = {},
    onPurchaseFinished: suspend (Boolean) -> Unit = {},
    onEntitlementActivated: suspend () -> Unit
) {
    // Keyed on dependencies and routeInstanceId only, so the factory keeps the
    // onEntitlementActivated lambda from the composition that first built it for that key pair.
    // The factory is consulted only when no model is already stored under the key below.
    val factory = remember(dependencies, presentation.routeInstanceId) {
        PaywallViewModelFactory(
            dependencies = dependencies,
            presentation = presentation,
            onEntitlementActivated = onEntitlementActivated
        )
    }
    // checkNotNull throws IllegalStateException with this message when the route is composed
    // without any ViewModelStoreOwner in scope.
    val owner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Uses the same extras a plain viewModel() call would pick by default, so the custom factory
    // sees the owner's default creation extras when it has them.
    val extras = if (owner is HasDefaultViewModelProviderFactory) {
        owner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // One view model per route instance.
    val model: PaywallViewModel = viewModel(
        viewModelStoreOwner = owner,
        key = "paywall-${presentation.routeInstanceId}",
        factory = factory,
        extras = extras
    )
    // Kept as a State object, and not only as the delegated value, because the close helpers read
    // uiState.value inside their coroutines. That gives the state current when the coroutine runs,
    // not the value captured at composition.
    val uiState = model.uiState.collectAsState()
    val state by uiState
    val scope = rememberCoroutineScope()
    // Keyed on routeInstanceId, so onPresented runs once when this route instance enters
    // composition, not on every recomposition. A new routeInstanceId runs it again with the
    // current context.
    LaunchedEffect(presentation.routeInstanceId) {
        onPresented(presentation.context)
    }
    // This lambda becomes PaywallDialog's onBoostAd. It adapts the full UI state to the Boolean
    // that onPurchaseFinished expects.
    val onFinish = remember(model, dependencies, scope, onPurchaseFinished, onDismiss, uiState) {
        { activity: Activity ->
            onWatchBoostAdResult(
                model, dependencies, scope, { onPurchaseFinished(it.hasPremiumAccess) }, onDismiss, uiState, activity,
            )
        }
    }
    // The plain close path: the same steps as the ad path, without the tap record and the ad
    // launch.
    val onClose = remember(model, scope, onPurchaseFinished, onDismiss, uiState) {
        {
            onDismissResult(model, scope, { onPurchaseFinished(it.hasPremiumAccess) }, onDismiss, uiState)
        }
    }
    // Arguments are positional, so their order must match PaywallDialog's parameters. onFinish
    // fills onBoostAd and onClose fills onDismissRequest.
    PaywallDialog(
        state,
        model::loadOfferings,
        model::selectPackage,
        model::purchase,
        model::restore,
        model::toggleAllPlans,
        onFinish,
        onClose
    )
}

/**
 * The steps run in this order: record the ad tap, mark the paywall dismissed, start the ad with
 * the activity, and only then launch the coroutine. The coroutine reads the state after both view
 * model calls have been made.
 */
private fun onWatchBoostAdResult(
    viewModel: PaywallViewModel,
    dependencies: PaywallDependencies,
    coroutineScope: CoroutineScope,
    finishBenefitUnlock: suspend (PaywallUiState) -> Unit,
    onFinish: () -> Unit,
    uiState: State<PaywallUiState>,
    activity: Activity,
) {
    viewModel.onWatchAdTapped()
    viewModel.onDismissed()
    dependencies.onWatchBoostAd(activity)
    // The scope comes from rememberCoroutineScope in PaywallRoute and is cancelled when that route
    // leaves composition. If that happens before this coroutine finishes, finishBenefitUnlock and
    // onFinish may not run.
    coroutineScope.launch {
        finishBenefitUnlock(uiState.value)
        // Called only after finishBenefitUnlock returns, so the caller's purchase-finished
        // handling completes before the sheet is dismissed.
        onFinish()
    }
}

/**
 * Same shape as the ad helper. The view model is told about the dismissal synchronously, before
 * the suspend report and the final onFinish.
 */
private fun onDismissResult(
    viewModel: PaywallViewModel,
    coroutineScope: CoroutineScope,
    finishBenefitUnlock: suspend (PaywallUiState) -> Unit,
    onFinish: () -> Unit,
    uiState: State<PaywallUiState>,
) {
    viewModel.onDismissed()
    coroutineScope.launch {
        finishBenefitUnlock(uiState.value)
        onFinish()
    }
}

/**
 * Stateless: everything shown comes from state, and every action is forwarded to a callback. Only
 * outside taps and back presses are gated by canDismiss. Close buttons inside the sheet get
 * onDismissRequest directly.
 */
@Composable
internal fun PaywallDialog(
    state: PaywallUiState,
    onRetry: () -> Unit,
    onSelectPackage: (String) -> Unit,
    onPurchase: (Activity) -> Unit,
    onRestore: () -> Unit,
    onToggleAllPlans: () -> Unit = {},
    onBoostAd: (Activity) -> Unit = {},
    onDismissRequest: () -> Unit,
) {
    val context = LocalContext.current
    // Null when no Activity is found in the context's wrapper chain. That null is passed on to the
    // sheet content as is.
    val activity = context.findActivity()
    // False both when monetization is null and when its usesThreeOptionPaywall flag is false.
    val isThreeOptionAbVariant = state.monetization?.usesThreeOptionPaywall == true
    // Outside taps and back presses only close the dialog while dismissing is allowed.
    val handleDialogDismiss = remember(state, onDismissRequest) {
        {
            // The lambda is remembered with state as a key, so it is rebuilt on each state change
            // and checks the latest canDismiss rather than a stale one.
            if (state.canDismiss) {
                onDismissRequest()
            }
        }
    }
    Dialog(onDismissRequest = handleDialogDismiss) {
        PaywallSheetContent(
            state = state,
            onDismiss = onDismissRequest,
            onRetry = onRetry,
            threeOption = isThreeOptionAbVariant,
            onSelectPackage = onSelectPackage,
            activity = activity,
            onPurchase = onPurchase,
            onWatchAd = onBoostAd,
            onToggleAllPlans = onToggleAllPlans,
            onRestore = onRestore,
            context = context,
        )
    }
}

// Picks a headline and a body line for the given paywall context, then draws an accent
// icon badge above the two texts in a centered column.
@Composable
internal fun PaywallHeader(context: PaywallContext) {
    // Exhaustive over PaywallContext. DEFAULT and HEAVY_TRAFFIC share one headline; each other
    // context has its own.
    val title = when (context) {
        PaywallContext.DEFAULT,
        PaywallContext.HEAVY_TRAFFIC -> localizedString(
            "Upgrade to Premium",
            "الترقية إلى Premium",
            "升级到 Premium",
            "ارتقا به Premium",
            "Premium'a Yükselt",
        )
        PaywallContext.TRAFFIC_EXHAUSTED -> localizedString(
            "Continue with Premium",
            "المتابعة مع Premium",
            "通过 Premium 继续",
            "ادامه با Premium",
            "Premium ile Devam Et",
        )
        PaywallContext.PROMO_EXPIRED -> localizedString(
            "Promo Access Ended",
            "انتهى الوصول الترويجي",
            "促销权限已结束",
            "دسترسی پرومو پایان یافت",
            "Promosyon Erişimi Sona Erdi",
        )
        PaywallContext.ONBOARDING -> localizedString(
            "Start with Premium",
            "ابدأ مع Premium",
            "从 Premium 开始",
            "با Premium شروع کن",
            "Premium ile Başlayın",
        )
        PaywallContext.BOOST_EXPIRED -> localizedString(
            "High speed has ended",
            "انتهت السرعة العالية",
            "高速体验已结束",
            "سرعت بالا به پایان رسید",
            "Yüksek hız sona erdi",
        )
    }
    // Uses the same grouping as the title: DEFAULT and HEAVY_TRAFFIC share a body line.
    val subtitle = when (context) {
        PaywallContext.DEFAULT,
        PaywallContext.HEAVY_TRAFFIC -> localizedString(
            "Unlock unlimited traffic, all servers, and account-wide Premium access.",
            "احصل على بيانات غير محدودة وكل الخوادم ووصول Premium على مستوى الحساب.",
            "解锁无限流量、全部节点和账户级 Premium 权益。",
            "ترافیک نامحدود، همه سرورها و دسترسی Premium سراسری حساب را باز کن.",
            "Sınırsız trafik, tüm sunucular ve hesap genelinde Premium erişimi açın.",
        )
        PaywallContext.TRAFFIC_EXHAUSTED -> localizedString(
            "Your free traffic path can stop here, or you can unlock Premium immediately.",
            "يمكن أن ينتهي المسار المجاني هنا، أو يمكنك فتح Premium فوراً.",
            "免费流量路径可以在这里结束，也可以立刻解锁 Premium。",
            "مسیر رایگان می‌تواند همین‌جا تمام شود، یا می‌توانی فوراً Premium را باز کنی.",
            "Ücretsiz trafik yolu burada bitebilir veya Premium'u hemen açabilirsiniz.",
        )
        PaywallContext.PROMO_EXPIRED -> localizedString(
            "Keep premium servers and unlimited traffic active after the promo window ends.",
            "احتفظ بالخوادم المميزة والبيانات غير المحدودة بعد انتهاء الفترة الترويجية.",
            "促销窗口结束后，继续保留高级节点和无限流量。",
            "بعد از پایان پنجره پرومو، سرورهای پریمیوم و ترافیک نامحدود را حفظ کن.",
            "Promo süresi bittikten sonra premium sunucular ve sınırsız trafiği koruyun.",
        )
        PaywallContext.ONBOARDING -> localizedString(
            "Choose Premium from day one for unlimited traffic and fewer interruptions later.",
            "اختر Premium من اليوم الأول لتحصل على بيانات غير محدودة ومقاطعات أقل لاحقاً.",
            "从第一天起选择 Premium，获得无限流量并减少后续打断。",
            "از روز اول Premium را انتخاب کن تا ترافیک نامحدود و وقفه‌های کمتری داشته باشی.",
            "İlk günden Premium seçerek sınırsız trafik ve daha az kesinti elde edin.",
        )
        PaywallContext.BOOST_EXPIRED -> localizedString(
            "You are back on free servers at basic speed. VIP servers are faster and ad-free.",
            "عدت إلى الخوادم المجانية بالسرعة الأساسية. خوادم VIP أسرع وبلا إعلانات.",
            "已回到免费节点（基础速度）。VIP 节点更快、无广告。",
            "به سرورهای رایگان با سرعت پایه برگشتی. سرورهای VIP سریع‌تر و بدون تبلیغ هستند.",
            "Temel hızda ücretsiz sunuculara döndünüz. VIP sunucular daha hızlı ve reklamsız.",
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 52dp circle tinted with the accent colour at 12% alpha, centring a 24dp icon. The null
        // contentDescription leaves the icon out of accessibility announcements.
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(EltetoColors.AccentPrimary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.WorkspacePremium,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = EltetoColors.AccentPrimary,
            )
        }

        Text(
            text = title,
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Text(
            text = subtitle,
            color = EltetoColors.TextSecondary,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Takes no parameters, so it looks the same for every context and state.
 */
@Composable
internal fun PaywallLoadingContent() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = EltetoColors.AccentPrimary, strokeWidth = 3.dp)
        Text(
            text = localizedString("Loading Premium plans...", "جارٍ تحميل خطط Premium...", "正在加载 Premium 方案...", "در حال بارگیری پلن\u200cهای Premium...", "Premium planları yükleniyor..."),
            style = MaterialTheme.typography.bodyMedium,
            color = EltetoColors.TextSecondary,
        )
    }
}

/**
 * errorKind and detail may both be null here. They go straight to resolvePaywallErrorMessage, and
 * this block adds only the retry and close actions.
 */
@Composable
internal fun PaywallErrorContent(
    errorKind: PaywallErrorKind?,
    detail: String?,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The message comes from the error kind and the detail passed in. It is centred because
        // it can wrap onto several lines.
        Text(
            resolvePaywallErrorMessage(errorKind, detail),
            style = MaterialTheme.typography.bodyMedium,
            color = EltetoColors.TextSecondary,
            textAlign = TextAlign.Center,
        )
        // Forwards onRetry unchanged. In PaywallDialog this is model::loadOfferings, so retry
        // reloads the offerings.
        EltetoPrimaryButton(
            text = localizedString("Retry", "إعادة المحاولة", "重试", "تلاش مجدد", "Yeniden Dene"),
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth(),
        )
        // Forwards onDismiss without any canDismiss check, unlike outside taps on the dialog.
        TextButton(onClick = onDismiss) {
            Text(
                text = localizedString("Close", "إغلاق", "关闭", "بستن", "Kapat"),
                color = EltetoColors.TextSecondary,
            )
        }
    }
}

/**
 * Its texts are fixed English strings that do not go through localizedString. The test tag lets UI
 * tests find this card.
 */
@Composable
internal fun ThreeOptionValueSection() {
    EltetoCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.paywall.three_option")
    ) {
        Text(
            text = "Free. Paid. Unlocked.",
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleMedium
        )
        ThreeOptionLine("Free", "Public relays and normal access.")
        ThreeOptionLine("Paid", "Protected relays and approved servers.")
        ThreeOptionLine("Past offers", "Saved config files can stay usable.")
        Text(
            text = "Paid is required only for Elteto-managed protected routes.",
            color = EltetoColors.TextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Label over detail, 2dp apart, with the detail in the secondary colour and a smaller style.
 */
@Composable
private fun ThreeOptionLine(
    label: String,
    detail: String
) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = label,
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.labelMedium
        )
        Text(
            text = detail,
            color = EltetoColors.TextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Fixed English copy: a title, two description lines, then one check row per listed feature.
 */
@Composable
internal fun PaywallFeaturesSection() {
    EltetoCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "What This Paywall Covers",
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = "Paid routes, Paid setup, all approved Paid servers, high-speed routes, and one private Paid connection",
            color = EltetoColors.TextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = "Public relays stay free. Paid adds only Elteto-managed, bandwidth-limited routes and approved server access, not invisibility or zero logs.",
            color = EltetoColors.TextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        PaywallFeatureRow("High-speed Paid route")
        PaywallFeatureRow("Balanced Paid route")
        PaywallFeatureRow("Backup Paid route")
        PaywallFeatureRow("Paid Route Setup")
        PaywallFeatureRow("Exit Gateway, Bridge, and Split-Hop Paid servers")
        PaywallFeatureRow("Paid one-device access")
    }
}

/**
 * Each row has vertical padding of 6dp, so stacked rows sit 12dp apart between contents.
 */
@Composable
internal fun PaywallFeatureRow(label: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(
            imageVector = Icons.Outlined.CheckCircle,
            contentDescription = null,
            tint = EltetoColors.StatusConnected,
            modifier = Modifier.size(18.dp)
        )
        Text(
            text = label,
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * A bordered, rounded card whose message comes entirely from resolvePaywallNoticeMessage for the
 * given kind.
 */
@Composable
internal fun PaywallNoticeCard(noticeKind: PaywallNoticeKind) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = EltetoColors.BgPrimary.copy(alpha = 0.24f),
        border = BorderStroke(1.dp, EltetoColors.BorderDefault)
    ) {
        Text(
            text = resolvePaywallNoticeMessage(noticeKind),
            style = MaterialTheme.typography.bodySmall,
            color = EltetoColors.TextSecondary,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)
        )
    }
}

/**
 * Unlike PaywallErrorContent, errorKind is non-null here. It shows only a red line, with no retry
 * or close action.
 */
@Composable
internal fun PaywallInlineError(errorKind: PaywallErrorKind, detail: String?) {
    Text(
        text = resolvePaywallErrorMessage(errorKind, detail),
        color = EltetoColors.StatusDisconnected,
        style = MaterialTheme.typography.bodySmall
    )
}

// Success content shown after a purchase or a restore,
// with its icon, headline, message and done button.
@Composable
internal fun PaywallSuccessContent(kind: PaywallSuccessKind, onDone: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxWidth()
    ) {
        Box(
            modifier = Modifier
                .size(62.dp)
                .clip(CircleShape)
                .background(EltetoColors.StatusConnected.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                Icons.Outlined.CheckCircle,
                contentDescription = null,
                tint = EltetoColors.StatusConnected,
                modifier = Modifier.size(32.dp)
            )
        }
        // RESTORE gets the restore headline; every other PaywallSuccessKind gets the activation
        // headline.
        Text(
            text = if (kind == PaywallSuccessKind.RESTORE) {
                localizedString("Purchases Restored", "تمت استعادة المشتريات", "购买已恢复", "خریدها بازیابی شد", "Satın Alımlar Geri Yüklendi")
            } else {
                localizedString("Premium Activated", "تم تفعيل Premium", "Premium 已激活", "Premium فعال شد", "Premium Etkinleştirildi")
            },
            style = MaterialTheme.typography.headlineSmall,
            color = EltetoColors.TextPrimary,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center
        )
        Text(
            text = localizedString("The app will refresh your profile, traffic state, and locked-server status in the background.", "سيتم تحديث الملف الشخصي وحالة البيانات وحالة قفل الخوادم في الخلفية.", "应用会在后台刷新资料、流量状态和节点锁定状态。", "برنامه در پس‌زمینه پروفایل، وضعیت ترافیک و قفل سرورها را تازه‌سازی می‌کند.", "Uygulama profilinizi, trafik durumunu ve kilitli sunucu durumunu arka planda yenileyecek."),
            style = MaterialTheme.typography.bodySmall,
            color = EltetoColors.TextSecondary,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center
        )
        // The only action in this block, so onDone decides what happens after success.
        EltetoPrimaryButton(localizedString("Done", "تم", "完成", "تمام", "Bitti"), onDone, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Exhaustive over PaywallPackageType; CUSTOM falls back to a generic plan name.
 */
@Composable
internal fun localizedPaywallPackageType(type: PaywallPackageType): String = when (type) {
    PaywallPackageType.WEEKLY -> localizedString("Weekly", "أسبوعي", "周付", "هفتگی", "Haftalık")
    PaywallPackageType.MONTHLY -> localizedString("Monthly", "شهري", "月付", "ماهانه", "Aylık")
    PaywallPackageType.THREE_MONTH -> localizedString("3 Months", "3 أشهر", "3 个月", "3 ماهه", "3 Ay")
    PaywallPackageType.SIX_MONTH -> localizedString("6 Months", "6 أشهر", "6 个月", "6 ماهه", "6 Ay")
    PaywallPackageType.ANNUAL -> localizedString("Annual", "سنوي", "年付", "سالانه", "Yıllık")
    PaywallPackageType.LIFETIME -> localizedString("Lifetime", "مدى الحياة", "永久", "مادام\u200cالعمر", "Ömür Boyu")
    PaywallPackageType.CUSTOM -> localizedString("Premium Plan", "خطة Premium", "Premium 方案", "پلن Premium", "Premium Planı")
}

/**
 * Gives the billing period shown next to a price. LIFETIME describes a one-time purchase rather
 * than a recurring period.
 */
@Composable
internal fun localizedPaywallPackagePeriod(type: PaywallPackageType): String = when (type) {
    PaywallPackageType.WEEKLY -> localizedString("Per week", "في الأسبوع", "每周", "در هفته", "Haftalık")
    PaywallPackageType.MONTHLY -> localizedString("Per month", "في الشهر", "每月", "در ماه", "Aylık")
    PaywallPackageType.THREE_MONTH -> localizedString("Every three months", "كل ثلاثة أشهر", "每三个月", "هر سه ماه", "Üç ayda bir")
    PaywallPackageType.SIX_MONTH -> localizedString("Every six months", "كل ستة أشهر", "每六个月", "هر شش ماه", "Altı ayda bir")
    PaywallPackageType.ANNUAL -> localizedString("Per year", "في السنة", "每年", "در سال", "Yıllık")
    PaywallPackageType.LIFETIME -> localizedString("One-time purchase", "شراء لمرة واحدة", "一次性购买", "خرید یک\u200cباره", "Tek seferlik satın alma")
    PaywallPackageType.CUSTOM -> localizedString("Premium plan", "خطة Premium", "Premium 方案", "پلن Premium", "Premium plan")
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. Any exception thrown while
 * building or starting the intent, such as ActivityNotFoundException when no app handles the URL,
 * is caught and dropped, so the caller gets no signal of failure.
 */
fun openPaywallExternalUrl(context: Context, url: String) {
    runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

// Walks the ContextWrapper chain until the hosting Activity is found.
private fun Context.findActivity(): Activity? {
    // Starts from the receiver itself, so an Activity context returns at once without unwrapping.
    var current = this
    while (current !is Activity) {
        // Reaching a context that is neither an Activity nor a ContextWrapper ends the search with
        // null. An Application context ends this way once it unwraps to its base context.
        if (current !is ContextWrapper) return null
        current = current.baseContext
    }
    return current
}
