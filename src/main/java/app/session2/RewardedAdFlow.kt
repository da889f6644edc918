/*
 * Runs one rewarded-ad claim. It resolves a user id, marks the claim in progress, asks the
 * rewarded ad manager for an outcome, and reports that outcome as traffic. It then updates uiState
 * according to the outcome. A completed ad starts an activation route search stored in
 * monitorJob2, but only if rewardToken is unchanged since launch. Dismissed and not-ready outcomes
 * set a localized error and, when the flag for the paywall mode is enabled, ask the manager to
 * retry loading. A failed outcome shows its own message.
 */
package app.session2

import android.app.Activity
import app.model.RewardedAdEligibility
import kotlinx.coroutines.flow.update

class RewardedAdFlow(private val viewModel: TunnelController, private val settings: RewardedAdEligibility, private val state: HomeUiState, private val activity: Activity, private val placement: String, private val requestId: String) {

        suspend fun run() {
            // The paywall mode and token are read once at the start, and later branches use these
            // launch-time values.
            val currentPaywallMode = state.paywallMode
            val tokenAtLaunch = viewModel.rewardToken
            // settings.userId is used when present; resolveSession is consulted only when it is
            // null.
            val resolvedUserId = settings.userId ?: viewModel.resolveSession()
            // A null or blank id ends the flow with a localized error and rewardClaimInProgress
            // cleared, before any ad request.
            if (resolvedUserId.isNullOrBlank()) {
                viewModel.uiState.update {
                    it.copy(rewardClaimInProgress = false, rewardStatusError = Localization.selectByLanguage(
                        viewModel.resources,
                        English = "Unable to prepare rewarded traffic for this account yet. Refresh and try again.",
                        Arabic = "\u062a\u0639\u0630\u0631 \u062a\u062c\u0647\u064a\u0632 \u062a\u0639\u0648\u064a\u0636 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0644\u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628 \u0627\u0644\u0622\u0646. \u062d\u062f\u0651\u062b \u0648\u062d\u0627\u0648\u0644 \u0645\u062c\u062f\u062f\u064b\u0627.",
                        Chinese = "\u6682\u65f6\u65e0\u6cd5\u4e3a\u8be5\u8d26\u6237\u51c6\u5907\u5956\u52b1\u6d41\u91cf\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5\u3002",
                        Persian = "\u0641\u0639\u0644\u0627\u064b \u0627\u0645\u06a9\u0627\u0646 \u0622\u0645\u0627\u062f\u0647\u200c\u0633\u0627\u0632\u06cc \u062a\u0631\u0627\u0641\u06cc\u06a9 \u067e\u0627\u062f\u0627\u0634\u06cc \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u0646\u06cc\u0633\u062a. \u062a\u0627\u0632\u0647\u200c\u0633\u0627\u0632\u06cc \u06a9\u0646 \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646.",
                        Turkish = "Bu hesap i\u00e7in \u00f6d\u00fcll\u00fc trafik hen\u00fcz haz\u0131rlanamad\u0131. Yenileyip tekrar deneyin."
                    ))
                }
                return
            }
            // Clears earlier status text; on the exhausted paywall the selected path switches to
            // REWARDED, otherwise the current path is kept.
            viewModel.uiState.update { it.copy(rewardClaimInProgress = true, rewardStatusMessage = null, rewardStatusDetail = null, rewardStatusError = null, selectedTrafficPaywallPath = if (currentPaywallMode == PaywallMode.EXHAUSTED_PAYWALL) PlanTier.REWARDED else it.selectedTrafficPaywallPath) }
            val outcome = viewModel.appContext.rewardedAdManager.prefetchIfEligible()
            // Turns the outcome into the label sent with the traffic report; an unknown outcome
            // type throws NoWhenBranchMatchedException.
            val outcome2 = when {
                (outcome == CompletedResult) -> "completed"
                (outcome == DismissedResult) -> "dismissed"
                (outcome == NotReadyResult) -> "not_ready"
                (outcome is FailedResult) -> "failed"
                else -> throw NoWhenBranchMatchedException()
            }
            // The report is sent before any outcome-specific state change.
            viewModel.reportTraffic(ReportCategory.AD_RESULT, currentPaywallMode, outcome2)
            if (outcome == CompletedResult) {
                viewModel.uiState.update { it.copy(rewardClaimInProgress = false) }
                // If the token changed after launch, the completed ad starts no activation search.
                if (tokenAtLaunch == viewModel.rewardToken) {
                    // The previous monitorJob2 is cancelled before its reference is overwritten by
                    // the new search.
                    viewModel.monitorJob2?.cancel()
                    viewModel.monitorJob2 = viewModel.launchRouteSearch(ActivationRequestCoroutine(viewModel, requestId))
                } else {
                    return
                }
            } else if (outcome == DismissedResult) {
                viewModel.uiState.update {
                    it.copy(rewardClaimInProgress = false, rewardStatusError = Localization.selectByLanguage(
                        viewModel.resources,
                        English = "Watch the full ad to unlock the extra free traffic.",
                        Arabic = "أكمل مشاهدة الإعلان لفتح البيانات المجانية الإضافية.",
                        Chinese = "需要完整看完广告才能解锁额外免费流量。",
                        Persian = "برای باز کردن ترافیک رایگان اضافه باید تبلیغ را کامل ببینی.",
                        Turkish = "Ek ücretsiz trafiğin kilidini açmak için reklamı tamamen izleyin."
                    ))
                }
                // The retry runs only when the flag is enabled for the paywall mode captured at
                // launch; otherwise the flow ends with the error shown.
                if (viewModel.isFlagEnabled(currentPaywallMode)) {
                    try {
                        // Any Throwable from the retry is swallowed, so the error message already
                        // set stays in place.
                        viewModel.appContext.rewardedAdManager.retryLoadAfterDelay()
                    } catch (_: Throwable) {
                    }
                } else {
                    return
                }
            } else if (outcome == NotReadyResult) {
                viewModel.uiState.update {
                    // The wording depends on whether the listener has recorded a load error: load
                    // failed versus still preparing.
                    it.copy(rewardClaimInProgress = false, rewardStatusError = if (viewModel.listener.loadError != null) Localization.selectByLanguage(
                        viewModel.resources,
                        English = "The rewarded ad could not be loaded yet. Retry in a moment.",
                        Arabic = "تعذر تحميل إعلان المكافأة حتى الآن. أعد المحاولة بعد قليل.",
                        Chinese = "奖励广告暂时无法加载，请稍后重试。",
                        Persian = "تبلیغ پاداشی فعلاً بارگیری نشد. کمی بعد دوباره تلاش کن.",
                        Turkish = "Ödüllü reklam henüz yüklenemedi. Birazdan tekrar deneyin."
                    ) else Localization.selectByLanguage(
                        viewModel.resources,
                        English = "The rewarded ad is still preparing. Retry in a moment.",
                        Arabic = "إعلان المكافأة ما زال قيد التجهيز. أعد المحاولة بعد قليل.",
                        Chinese = "奖励广告仍在准备中，请稍后重试。",
                        Persian = "تبلیغ پاداشی هنوز در حال آماده\u200cسازی است. کمی بعد دوباره تلاش کن.",
                        Turkish = "Ödüllü reklam hâlâ hazırlanıyor. Birazdan tekrar deneyin."
                    ))
                }
                if (viewModel.isFlagEnabled(currentPaywallMode)) {
                    try {
                        viewModel.appContext.rewardedAdManager.retryLoadAfterDelay()
                    } catch (_: Throwable) {
                    }
                } else {
                    return
                }
            } else if (outcome is FailedResult) {
                // Shows the failure's own message as is, with no retry.
                viewModel.uiState.update { it.copy(rewardClaimInProgress = false, rewardStatusError = outcome.message) }
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
    }
