/*
 * Builds the direct crypto paywall. It gets a DirectCryptoViewModel for the container's lifetime
 * repository, runs a SyncStartJob for as long as its billing controller stays the same, and
 * refreshes both controllers on every ON_START. The premium card, any pending prompts and the
 * status banner are drawn from the controllers' state flows. The lifetime controller may be null,
 * and then only billing's prompt and banner render. CryptoStatusBanner derives a plan label and a
 * premium expiry line and hides itself when it has nothing to show.
 */
package app.update

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.session2.AppContainer
import app.session2.CryptoPaywallState
import app.session2.DirectCryptoViewModel
import app.session2.Language
import app.session2.LocalLanguage
import app.session2.Localization
import app.session2.SyncStartJob
import app.session2.ViewModelFactory3

@Composable
fun DirectCryptoPaywall(container: AppContainer, onRequestSignIn: () -> Unit) {
    // With no repository, nothing is composed and no view model is requested.
    val repo = container.lifetimeRepository.value ?: return
    val context = LocalContext.current
    // The fixed key returns the same view model across recompositions in the same store owner. The
    // factory, rebuilt only when the container changes, is used only when no instance exists yet.
    val vm = viewModel<DirectCryptoViewModel>(
        key = "direct-crypto-paywall",
        factory = remember(container) {
            ViewModelFactory3(repo, container, context)
        },
    )
    // The sign-in callback is read each time the job calls it. A newer callback reaches the
    // running job without restarting the effect.
    val latestOnRequestSignIn = rememberUpdatedState(onRequestSignIn)
    // lifetime is nullable, which the safe calls below respect. billing is always present.
    val lifetime = vm.lifetime
    val billing = vm.billing

    // The job starts on entering composition and is cancelled on leaving. It restarts only when
    // the billing instance changes. collect() suspends until the flow ends or the effect is
    // cancelled.
    LaunchedEffect(billing) {
        SyncStartJob(
            lifetime = lifetime,
            billing = billing,
            vip = vm,
            viewContext = context,
            onRequestSignIn = { latestOnRequestSignIn.value() },
        ).collect()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Refreshes both controllers whenever the screen comes back to the foreground.
    DisposableEffect(lifecycleOwner, billing) {
        // A newly added lifecycle observer is first brought up to the owner's current state. If
        // the screen is already started, ON_START fires once at registration as well as on each
        // later return to the foreground.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                lifetime?.handleScreenOnStart()
                billing.handleScreenOnStart()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when a key changes, stops a stale observer from
        // refreshing old controllers alongside a new one.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Each new billing state triggers recomposition of the banner and the billing prompt.
    val crypto by billing.state.collectAsState()

    val lang = LocalLanguage.current
    // The premium card and the lifetime prompt exist only when a lifetime controller does.
    if (lifetime != null) {
        val lifetimeState by lifetime.state.collectAsState()
        PremiumOptions(
            state = lifetimeState,
            language = lang,
            onBuy = lifetime::tapCard,
            onTerms = lifetime::openTerms,
        )
        // Each controller's prompt gets its own dialog, so each answer goes back to the controller
        // that asked.
        lifetimeState.prompt?.let { prompt ->
            PromptDialog(
                prompt = prompt,
                language = lang,
                onAnswer = lifetime::answerPrompt,
            )
        }
    }

    // Billing prompts are shown whether or not a lifetime controller exists.
    crypto.prompt?.let { prompt ->
        PromptDialog(
            prompt = prompt,
            language = lang,
            onAnswer = billing::answerPrompt,
        )
    }

    // Status banner.
    CryptoStatusBanner(
        state = crypto,
        language = LocalLanguage.current,
        onTap = billing::tap,
        onRetry = billing::retry,
    )
}

/**
 * Draws the plan, expiry and status summary with optional copy and retry actions. It returns early
 * when there is no status, no plan label and no expiry text.
 */
@Composable
internal fun CryptoStatusBanner(
    state: CryptoPaywallState,
    language: Language,
    onTap: (String) -> Unit,
    onRetry: () -> Unit,
) {
    // planLabel is null when the state has no plan summary or when the formatter returns null.
    val planLabel =
        state.planSummary?.let { summary ->
            DirectPlanLabelFormatter.label(
                summary = summary,
                catalog = state.catalog,
                lang = language,
            )
        }
    // Expiry text needs an account that is premium and has a raw expiry. substringBefore('T')
    // keeps the date part, so "yyyy-MM-ddTHH:mm" becomes "yyyy-MM-dd". A value without 'T' is kept
    // whole.
    val premiumUntil =
        state.account?.let { account ->
            account.premiumUntilRaw
                ?.takeIf { account.isPremium }
                ?.substringBefore('T')
                ?.let { expiry ->
                    Localization.pick(
                        language,
                        en = "Premium until $expiry",
                        ar = "مميز حتى $expiry",
                        zhHans = "会员有效期至 $expiry",
                        fa = "اشتراک ویژه تا $expiry",
                        tr = "$expiry tarihine kadar Premium",
                    )
                }
        }
    // When only a plan label or expiry exists, the banner still shows, and the status text below
    // renders whatever state.status holds.
    if (!state.hasStatus && planLabel == null && premiumUntil == null) return
    val border = AppColors.outline

    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .testTag("elteto.direct.crypto.group"),
        shape = RoundedCornerShape(16),
        color = AppColors.surfaceHigh.copy(alpha = 0.38f),
        border = outlineBorder(1, border),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The gold summary row appears only when there is a plan label or expiry text.
            if (planLabel != null || premiumUntil != null) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text =
                            buildString {
                                planLabel?.let {
                                    append(
                                        Localization.pick(
                                            language,
                                            en = "Current plan:",
                                            ar = "خطتك الحالية:",
                                            zhHans = "当前方案：",
                                            fa = "برنامه فعلی:",
                                            tr = "Mevcut plan:",
                                        ),
                                    )
                                    append(" $it")
                                }
                                if (premiumUntil != null) {
                                    // The separator goes in only when plan text came first. With
                                    // both parts the row reads "Current plan: X  ·  Premium until
                                    // D". With expiry alone it reads "Premium until D".
                                    if (isNotEmpty()) append("  ·  ")
                                    append(premiumUntil)
                                }
                            },
                        color = AppColors.gold,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 15.sp,
                    )
                }
            }
            // The status line is drawn whenever the banner is visible.
            Text(
                text = state.status,
                color = AppColors.textPrimary,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
            // Copy action shown once the device code is ready.
            if (state.deviceCodeReady) {
                // Tapping Copy passes the status string shown above to onTap, which in the paywall
                // is billing::tap.
                Text(
                    text =
                        Localization.pick(
                            language,
                            en = "Copy",
                            ar = "نسخ",
                            zhHans = "复制",
                            fa = "کپی",
                            tr = "Kopyala",
                        ),
                    color = AppColors.accentPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { onTap(state.status) },
                )
            }
            // The retry bar appears only while the state flags the status as needing a retry, and
            // it calls onRetry.
            if (state.statusNeedsRetry) {
                Surface(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onRetry),
                    shape = RoundedCornerShape(12.dp),
                    color = AppColors.surfaceHigh,
                ) {
                    // This label is a fixed string and does not go through Localization.pick.
                    Text(
                        "Tap to retry",
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                        color = AppColors.gold,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Start,
                    )
                }
            }
        }
    }
}
