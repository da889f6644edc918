/*
 * Renders the body of a purchase sheet from one PaywallUiState snapshot, turning its flags into
 * one of three modes: a success screen, a loading or fatal error screen, or the plan picker with
 * its actions. The threeOption flag switches the picker between two layouts: a compact value pitch
 * with extra free-plan, ad and all-plans controls, or a plain plan list with features. User intent
 * leaves only through the callback parameters. Nothing here mutates state, so every change must
 * arrive as a new state. A Box stacks a busy overlay above the scrolling column while
 * state.isWorking holds.
 */
package com.elteto.app

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.designsystem.EltetoSecondaryButton
import com.elteto.core.model.resolveThreeOptionPaywallLayout

/**
 * Stateless composable: every visible choice comes from state plus threeOption, and taps are
 * forwarded to the lambdas. activity may be null, and then purchase and ad actions stay disabled
 * and their clicks do nothing. context is used only to open the legal pages.
 */
@Composable
internal fun PaywallSheetContent(
    state: PaywallUiState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    threeOption: Boolean,
    onSelectPackage: (String) -> Unit,
    activity: Activity?,
    onPurchase: (Activity) -> Unit,
    onWatchAd: (Activity) -> Unit,
    onToggleAllPlans: () -> Unit,
    onRestore: () -> Unit,
    context: Context,
) {
    // The Box lets the working overlay, emitted after the column, draw on top of it rather than
    // below it.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The column scrolls so long plan lists and the expanded all-plans section stay reachable
        // on short screens. The 16dp spacing applies between every direct child, including
        // conditional ones.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // Keyed on state and onDismiss so the lambda is rebuilt whenever either changes.
                // Otherwise it would read a stale canDismiss captured from an earlier state.
                val dismiss = remember(state, onDismiss) {
                    // The label lets the guard return from this lambda alone, leaving the chip
                    // visible but inert while canDismiss is false.
                    dismiss@{
                        if (!state.canDismiss) return@dismiss
                        onDismiss()
                    }
                }
                // The chip stays clickable even when dismissal is blocked; only its background
                // fades, from alpha 0.82 to 0.42. The canDismiss guard covers this chip only: the
                // success, error and continue-free buttons below call onDismiss directly.
                Surface(
                    onClick = dismiss,
                    shape = CircleShape,
                    color = EltetoColors.BgPrimary.copy(alpha = if (state.canDismiss) 0.82f else 0.42f),
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Filled.Close, null, tint = EltetoColors.TextSecondary, modifier = Modifier.size(18.dp))
                        Text(
                            localizedString("Close", "إغلاق", "关闭", "بستن", "Kapat"),
                            color = EltetoColors.TextSecondary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
            // A non-null successKind takes over the whole body, so plans, errors and notices are
            // hidden after success. The working overlay can still appear above it.
            if (state.successKind != null) {
                PaywallSuccessContent(kind = state.successKind, onDone = onDismiss)
            } else {
                PaywallHeader(context = state.context)
                when {
                    // The spinner appears only when nothing is loaded yet. A reload that already
                    // has packages keeps showing them, with the overlay on top if isWorking is
                    // set.
                    state.isLoading && state.packages.isEmpty() -> PaywallLoadingContent()
                    // An explicit errorKind wins. With none, a blocked purchase channel maps to
                    // CONFIGURATION_MISSING; otherwise null is passed, and PaywallErrorContent
                    // must handle an unknown kind.
                    state.showFatalState -> PaywallErrorContent(
                        errorKind = state.errorKind ?: if (state.purchaseChannelBlocked) {
                            PaywallErrorKind.CONFIGURATION_MISSING
                        } else {
                            null
                        },
                        detail = state.errorDetail,
                        onRetry = onRetry,
                        onDismiss = onDismiss,
                    )

                    else -> {
                        // In three-option mode the value section replaces both the plan list and
                        // the feature list. Plans then appear only through the all-plans toggle
                        // further down.
                        if (threeOption) ThreeOptionValueSection() else {
                            PaywallPlansSection(
                                packages = state.packages,
                                selectedPlanId = state.selectedPackageId,
                                onPlanSelected = onSelectPackage,
                            )
                            PaywallFeaturesSection()
                        }
                        state.noticeKind?.let { noticeKind -> PaywallNoticeCard(noticeKind = noticeKind) }
                        // LOAD_FAILED is never shown inline. Any other errorKind reaches this
                        // branch only when showFatalState is false, and it then appears beside the
                        // still usable plans.
                        if (state.errorKind != null && state.errorKind != PaywallErrorKind.LOAD_FAILED) {
                            PaywallInlineError(errorKind = state.errorKind, detail = state.errorDetail)
                        }
                        // With no selected package the label falls back to a fixed title, but the
                        // button below is then disabled anyway.
                        val primaryTitle = state.selectedPackage?.title ?: localizedString(
                            "Premium",
                            "Premium",
                            "Premium",
                            "Premium",
                            "Premium",
                        )
                        // Both the enabled check and the null-safe click test activity, so a tap
                        // arriving after activity becomes null is dropped rather than crashing.
                        // Example: activity present, a package selected and isWorking false gives
                        // an enabled button; if any one of these fails, the button is disabled.
                        EltetoPrimaryButton(
                            text = localizedTemplate(
                                english = "Continue with %s",
                                arabic = "المتابعة مع %s",
                                chinese = "继续购买 %s",
                                persian = "ادامه با %s",
                                turkish = "%s ile devam et",
                                primaryTitle,
                            ),
                            onClick = {
                                activity?.let { onPurchase(it) }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("elteto.paywall.primary"),
                            enabled = activity != null && state.selectedPackage != null && !state.isWorking,
                        )
                        // The controls in this block belong to three-option mode only. The restore
                        // button and legal links after it show in both modes.
                        if (threeOption) {
                            // The renewal disclosure sits directly under the purchase button and
                            // repeats the selected plan's title and price. It disappears when no
                            // package is selected.
                            state.selectedPackage?.let { pkg ->
                                Text(
                                    text = "${pkg.title} · ${pkg.priceText} · " + localizedString(
                                        english = "Auto-renews until cancelled in Google Play",
                                        arabic = "يتجدد تلقائيًا حتى الإلغاء في Google Play",
                                        chinese = "自动续订，可随时在 Google Play 取消",
                                        persian = "تا لغو در Google Play خودکار تمدید می‌شود",
                                        turkish = "Google Play'de iptal edilene kadar otomatik yenilenir",
                                    ),
                                    modifier = Modifier.fillMaxWidth(),
                                    color = EltetoColors.TextSecondary,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            // Shown only when the state allows the boost ad. The same flag is also
                            // passed to the layout resolver below.
                            if (state.boostAdVisible) {
                                EltetoSecondaryButton(
                                    text = localizedString(
                                        "Watch an ad for high speed",
                                        "شاهد إعلانًا للحصول على سرعة عالية",
                                        "看广告获得高速",
                                        "برای سرعت بالا تبلیغ ببین",
                                        "Yüksek hız için reklam izle",
                                    ),
                                    onClick = {
                                        activity?.let(onWatchAd)
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .testTag("elteto.paywall.watch_ad"),
                                    enabled = activity != null && !state.isWorking,
                                )
                            }
                            // Choosing the free plan just dismisses the sheet through onDismiss.
                            // It is disabled during work but does not check canDismiss.
                            TextButton(
                                onClick = onDismiss,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("elteto.paywall.continue_free"),
                                enabled = !state.isWorking,
                            ) {
                                Text(
                                    localizedString(
                                        "Continue with the limited free plan",
                                        "المتابعة بالخطة المجانية المحدودة",
                                        "使用有限免费方案继续",
                                        "ادامه با پلن رایگان محدود",
                                        "Sınırlı ücretsiz plan ile devam et",
                                    ),
                                    color = EltetoColors.TextSecondary,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                            // The toggle only flips showAllPlans through the callback. It stays
                            // enabled while isWorking is true, unlike the purchase, ad, free and
                            // restore buttons.
                            TextButton(
                                onClick = onToggleAllPlans,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("elteto.paywall.all_plans"),
                            ) {
                                Text(
                                    when (if (state.showAllPlans) 2 else 0) {
                                        0 -> localizedString(
                                            english = "Normal renewing plans",
                                            arabic = "خطط التجديد الاعتيادي",
                                            chinese = "普通续订方案",
                                            persian = "پلن‌های تمدید معمولی",
                                            turkish = "Normal yenileme planları",
                                        )
                                        1 -> localizedString(
                                            english = "Tap once more to show all plans",
                                            arabic = "اضغط مرة أخرى لعرض جميع الخطط",
                                            chinese = "再次点击以显示所有方案",
                                            persian = "برای نمایش همه پلن‌ها یک‌بار دیگر بزنید",
                                            turkish = "Tüm planları göstermek için bir kez daha dokunun",
                                        )
                                        else -> localizedString(
                                            english = "All plans",
                                            arabic = "جميع الخطط",
                                            chinese = "全部方案",
                                            persian = "همه پلن‌ها",
                                            turkish = "Tüm planlar",
                                        )
                                    },
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }

                            // While showAllPlans is true, the expanded list is rebuilt on each
                            // recomposition. It uses the current packages, the paywall section of
                            // monetization (which may be null) and the boost flag.
                            if (state.showAllPlans) {
                                // Primary plan first, then the folded ones, in layout order.
                                val fullPlanIds = resolveThreeOptionPaywallLayout(
                                    state.packages,
                                    state.monetization?.paywall,
                                    state.boostAdVisible,
                                ).let { layout ->
                                    listOfNotNull(layout.primaryPackageId) + layout.foldedPackageIds
                                }
                                // listOfNotNull drops a missing primary id, so the list may start
                                // with a folded plan. Ids with no matching package are then
                                // dropped, and for duplicate identifiers the first package wins.
                                // Example: primary null, folded ["b","x"] and packages a and b
                                // give ids ["b","x"] and then only package b.
                                val expandedPackages = fullPlanIds.mapNotNull { packageID ->
                                    state.packages.firstOrNull { it.identifier == packageID }
                                }
                                // Uses the same selection and callback as the main list, so
                                // picking a plan here changes the package the primary button buys.
                                PaywallPlansSection(
                                    packages = expandedPackages,
                                    selectedPlanId = state.selectedPackageId,
                                    onPlanSelected = onSelectPackage,
                                )
                            }
                        }
                        // Restore is offered in both modes and is disabled while work is in
                        // progress.
                        TextButton(
                            onClick = onRestore,
                            enabled = !state.isWorking,
                        ) {
                            Text(
                                localizedString("Restore Purchases", "استعادة المشتريات", "恢复购买", "بازیابی خریدها", "Satın Alımları Geri Yükle"),
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                        // The legal links stay enabled during work. They open pages through
                        // context rather than activity.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top,
                        ) {
                            TextButton(
                                onClick = { openPaywallExternalUrl(context, "https://app.example/terms/") },
                            ) {
                                Text(
                                    localizedString("Terms", "الشروط", "条款", "شرایط", "Şartlar"),
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            Text("·", color = EltetoColors.TextMuted, style = MaterialTheme.typography.labelSmall)
                            TextButton(
                                onClick = { openPaywallExternalUrl(context, "https://app.example/privacy/") },
                            ) {
                                Text(
                                    localizedString("Privacy", "الخصوصية", "隐私", "حریم خصوصی", "Gizlilik"),
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                }
            }
        }
        // The overlay is the Box's second child, so it covers the column, and its translucent
        // black tint dims the content. The action buttons are disabled by the same isWorking flag.
        if (state.isWorking) {
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.08f)),
                color = Color.Transparent,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        color = EltetoColors.BgCardHover,
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            CircularProgressIndicator(color = EltetoColors.TextPrimary, strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
                            Text(
                                if (state.successKind == PaywallSuccessKind.PURCHASE) {
                                    localizedString("Waiting for activation", "بانتظار تفعيل الاشتراك", "等待启用", "در انتظار فعال‌سازی", "Aktivasyon bekleniyor")
                                } else {
                                    localizedString("Loading secure premium options", "تحميل الخيارات الآمنة للاشتراك المميز", "正在安全加载高级版选项", "در حال بارگذاری گزینه‌های امن پریمیوم", "Güvenli premium seçenekler yükleniyor")
                                },
                                color = EltetoColors.TextPrimary,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            }
        }
    }
}
