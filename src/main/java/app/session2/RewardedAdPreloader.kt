/*
 * Loads rewarded-ad eligibility for a paywall mode and writes the outcome into the controller's
 * uiState. It marks eligibility as loading, waits for traffic sync, then fetches eligibility and
 * discards the result if rewardedAdUnitId changed meanwhile. A failure becomes an alert; a success
 * sets alerts and turns the session expiry and cooldown into monotonic deadlines. Terminal reasons
 * hand off to handleConnected; otherwise the ad manager is invalidated or asked to retry loading.
 */
package app.session2

import app.model.RewardEligibilityReason
import kotlin.coroutines.cancellation.CancellationException

internal class RewardedAdPreloader(
    private val viewModel: TunnelController,
    private val mode: PaywallMode,
) {
    suspend fun preload() {
        viewModel.uiState.value = viewModel.uiState.value.copy(
            isLoadingAdEligibility = true,
            adActionInProgress = false,
            isAdLoaded = false,
            unlockMethod = if (mode == PaywallMode.EXHAUSTED_PAYWALL) {
                UnlockMethod.REWARDED
            } else {
                viewModel.uiState.value.unlockMethod
            },
            paywallMode = mode,
        )
        val trafficSyncSettled = viewModel.appContext.trafficSyncRepository.awaitTrafficSync()
        // Exhausted traffic or unsent disconnect reports request an immediate disconnect sync
        // before eligibility is fetched.
        if (trafficSyncSettled.isTrafficExhausted ||
            trafficSyncSettled.pendingDisconnectReports.isNotEmpty()
        ) {
            viewModel.appContext.trafficDisconnectSyncService.runOnIoDispatcher(immediate = true)
        }
        val snapshotBeforeLoad = viewModel.rewardedAdUnitId
        // A failed fetch becomes the alert below; cancellation is rethrown so it keeps
        // propagating.
        val profile = runCatching {
            viewModel.appContext.subscriptionRepository.getRewardedAdEligibility()
        }
        // A newer request replaced this one while loading; drop the stale result.
        if (snapshotBeforeLoad != viewModel.rewardedAdUnitId) {
            return
        }
        val eligibility = profile.getOrElse { error ->
            if (error is CancellationException) throw error
            // The stale check has passed, so this failure belongs to the current request; all ad
            // flags are cleared and the exception message, when present, is preferred over the
            // localized fallback.
            viewModel.uiState.value = viewModel.uiState.value.copy(
                isLoadingAdEligibility = false,
                rewardedAdEligibility = null,
                adActionInProgress = false,
                isAdLoaded = false,
                alertMessage = error.message ?: I18n.tr(
                    viewModel.resources,
                    "Failed to load ad eligibility.",
                    "تعذر تحميل أهلية الإعلان.",
                    "加载广告资格失败。",
                    "بارگذاری صلاحیت تبلیغ ناموفق بود.",
                    "Reklam uygunluğu yüklenemedi.",
                ),
            )
            return
        }
        // Eligible but without a reward session means nothing can be shown yet, which yields the
        // not-ready alert below.
        val rewardedAdsEnabled = eligibility.eligible && !eligibility.hasRewardSession()
        // Can only be true when a reward session exists, so it never overlaps rewardedAdsEnabled.
        val showMissingUnitMessage = eligibility.hasRewardSession() &&
            ("ca-app-pub-0000000000000000~0000000000".isBlank() || "".isBlank())
        // The expiry arrives as epoch time and is rebased onto the monotonic clock, so later
        // device clock changes do not move the deadline.
        val monotonicNowMillis = viewModel.appContext.monotonicMillis()
        val state = viewModel.uiState.value
        val nowEpochMillis = viewModel.appContext.nowMillis()
        // An expiry 900_000 ms ahead is clamped to 600_000, giving monotonicNow + 600_000; a past
        // expiry gives monotonicNow itself. A cooldown of 0 leaves the cooldown deadline null,
        // while 45 seconds gives monotonicNow + 45_000.
        viewModel.uiState.value = state.copy(
            isLoadingAdEligibility = false,
            rewardedAdEligibility = eligibility,
            adActionInProgress = false,
            isAdLoaded = false,
            alertMessage = when {
                rewardedAdsEnabled -> I18n.tr(
                    viewModel.resources,
                    "Free recovery is available, but the reward session is not ready yet. Refresh and try again.",
                    "الاستعادة المجانية متاحة، لكن جلسة المكافأة ليست جاهزة بعد. حدّث وحاول مرة أخرى.",
                    "免费恢复当前可用，但奖励会话尚未就绪。请刷新后重试。",
                    "بازیابی رایگان در دسترس است، اما نشست پاداش هنوز آماده نیست. تازه‌سازی کن و دوباره تلاش کن.",
                    "Ücretsiz kurtarma kullanılabilir, ancak ödül oturumu henüz hazır değil. Yenileyip tekrar deneyin.",
                )
                showMissingUnitMessage -> I18n.tr(
                    viewModel.resources,
                    "This build does not have rewarded ads configured yet. Install an ad-enabled build or use Premium.",
                    "هذا الإصدار غير مهيأ بعد لإعلانات المكافأة. ثبّت إصدارًا يدعم الإعلانات أو استخدم Premium.",
                    "当前这个构建尚未配置奖励广告。请安装已启用广告的构建，或直接使用 Premium。",
                    "این بیلد هنوز برای تبلیغات پاداشی پیکربندی نشده است. یک بیلد دارای تبلیغ نصب کن یا از Premium استفاده کن.",
                    "Bu derlemede ödüllü reklamlar henüz yapılandırılmamış. Reklam etkin bir derleme yükleyin veya Premium kullanın.",
                )
                else -> null
            },
            // Remaining session time is clamped to at most ten minutes.
            adUnlockExpiresAtElapsedRealtimeMillis = eligibility.sessionExpiresAtEpochMillis?.let { expiresAt ->
                monotonicNowMillis + (expiresAt - nowEpochMillis).coerceIn(
                    0L,
                    600_000L,
                )
            },
            rewardedAdCooldownExpiresAtElapsedRealtimeMillis = eligibility.cooldownSeconds
                .takeIf { it > 0 }
                ?.let { monotonicNowMillis + (it * 1000L) },
        )
        val eligibilityReason = eligibility.resolveReason()
        // A null reason falls through; a terminal one ends the flow, with PRO_USER reported as
        // unlimited.
        if (eligibilityReason != null && eligibilityReason.isTerminalEligibility) {
            viewModel.handleConnected(
                unlimited = eligibilityReason == RewardEligibilityReason.PRO_USER,
            )
            return
        }
        // Without a reward session, or when the missing-unit alert is shown, the ad manager is
        // invalidated instead of loading.
        if (!eligibility.hasRewardSession() || showMissingUnitMessage) {
            viewModel.appContext.rewardedAdManager.invalidate()
            return
        }
        // Load failures are only logged; the uiState written above stays as it is.
        runCatching { viewModel.appContext.rewardedAdManager.retryLoadAfterDelay() }
            .onFailure { error ->
                viewModel.logConnectDebug("Rewarded ad preload failed: ${error.message}")
            }
    }
}
