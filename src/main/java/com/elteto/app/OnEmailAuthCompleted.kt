/*
 * Finishes an email sign-in by launching one coroutine. That coroutine binds a referral for new
 * users, refreshes server data, shows result toasts and tells the checkout or reactivation flow
 * that authentication succeeded. It then sets the root route and, for Home, the selected tab. A
 * failed bind or refresh is only logged and does not stop the later steps. The pending incoming
 * referral code is read from preferences just before navigation, and resolvePostLoginRoute uses it
 * to pick the next route.
 */
package com.elteto.app

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.elteto.feature.auth.EmailAuthCompletion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal fun completeEmailAuthentication(
    scope: CoroutineScope,
    context: Context,
    language: AppLanguage,
    route: RootRoute.EmailAuth,
    directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    reactivationFlowViewModel: ReactivationFlowViewModel,
    container: AppContainer,
    rootRouteState: MutableState<RootRoute>,
    selectedTabState: MutableState<HomeTab>,
    result: EmailAuthCompletion,
) {
    // The steps run in order in one coroutine, so navigation happens only after the referral bind
    // and the server refresh have finished, whether they succeeded or not. It runs on the main
    // thread: the toasts need a looper, and the scope alone may resume it on the thread that
    // finished the network work, where the first toast throws and ends it before navigation.
    scope.launch(Dispatchers.Main.immediate) {
        // Copied to a local val so the null check below can smart-cast it to non-null for
        // bindReferral.
        val referralCode = result.referralCode
        // Existing users never bind a referral, even when a code is present.
        if (result.verificationResult.isNewUser && referralCode != null) {
            runCatching {
                container.referralBindingService.bindReferral(referralCode)
            }.onSuccess { bindResult ->
                EltetoAnalytics.logReferralBindSuccess()
                // Fills the reward days from the bind result into the template for the chosen
                // language.
                Toast.makeText(
                    context,
                    appLocalizedTemplate(
                        language,
                        "Invite reward unlocked: %d Premium days.",
                        "\u062a\u0645 \u0641\u062a\u062d \u0645\u0643\u0627\u0641\u0623\u0629 \u0627\u0644\u062f\u0639\u0648\u0629: %d \u0623\u064a\u0627\u0645 Premium.",
                        "\u9080\u8bf7\u5956\u52b1\u5df2\u89e3\u9501\uff1a%d \u5929 Premium\u3002",
                        "\u067e\u0627\u062f\u0627\u0634 \u062f\u0639\u0648\u062a \u0641\u0639\u0627\u0644 \u0634\u062f: %d \u0631\u0648\u0632 Premium.",
                        "Davet \u00f6d\u00fcl\u00fc a\u00e7\u0131ld\u0131: %d Premium g\u00fcn.",
                        bindResult.rewardDays,
                    ),
                    Toast.LENGTH_SHORT,
                ).show()
            }.onFailure { exception ->
                val errorType = (exception.message ?: "unknown").trim().ifBlank { "unknown" }
                // The error type is the trimmed exception message, or "unknown" when the message
                // is null or blank, so a message of "  " is logged as unknown.
                EltetoAnalytics.logReferralBindFailed(errorType)
                // A failed bind is logged as a warning with its exception, and no toast is shown
                // for it.
                Log.w(
                    "EltetoReferral",
                    "Post-login referral bind failed for new user.",
                    exception,
                )
            }
        }

        // The refresh runs after every sign-in, new user or not, and a failure here is only
        // logged.
        runCatching {
            container.serverRepository.refresh()
        }.onFailure { exception ->
            Log.w("EltetoReferral", "Server refresh failed after login completion.", exception)
        }

        // The restore-purchases hint appears only when the guest merge was skipped and the build
        // is the Play distribution.
        if (result.verificationResult.guestMergeSkipped && DistributionChannel.isPlay) {
            Toast.makeText(
                context,
                appLocalizedString(
                    language,
                    "Signed in. To get back purchases made on this device, tap Restore purchases.",
                    "\u062a\u0645 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644. \u0644\u0627\u0633\u062a\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u0634\u062a\u0631\u064a\u0627\u062a \u0639\u0644\u0649 \u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632\u060c \u0627\u0636\u063a\u0637 \u00ab\u0627\u0633\u062a\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u0634\u062a\u0631\u064a\u0627\u062a\u00bb.",
                    "\u5df2\u767b\u5f55\u3002\u5982\u9700\u627e\u56de\u6b64\u8bbe\u5907\u4e0a\u7684\u8d2d\u4e70\uff0c\u8bf7\u70b9\u51fb\u300c\u6062\u590d\u8d2d\u4e70\u300d\u3002",
                    "\u0648\u0627\u0631\u062f \u0634\u062f\u06cc\u062f. \u0628\u0631\u0627\u06cc \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u062e\u0631\u06cc\u062f\u0647\u0627\u06cc \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647\u060c \u00ab\u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u062e\u0631\u06cc\u062f\u00bb \u0631\u0627 \u0628\u0632\u0646\u06cc\u062f.",
                    "Giri\u015f yap\u0131ld\u0131. Bu cihazdaki sat\u0131n al\u0131mlar\u0131 geri almak i\u00e7in \u00abSat\u0131n al\u0131mlar\u0131 geri y\u00fckle\u00bbye dokunun.",
                ),
                Toast.LENGTH_LONG,
            ).show()
        }

        // Purpose holds one value, so at most one flow view model is notified, and other purposes
        // notify neither.
        if (route.purpose == EmailAuthPurpose.CHECKOUT) {
            directPurchaseFlowViewModel.onAuthenticationSucceeded()
        }
        if (route.purpose == EmailAuthPurpose.REACTIVATION) {
            reactivationFlowViewModel.onAuthenticationSucceeded()
        }

        // first() suspends until the preferences flow emits once, then takes that value.
        val pendingIncomingReferralCode =
            container.appPreferencesStore.pendingIncomingReferralCode.first()
        // The next route depends only on the pending referral code read above.
        val nextRoute = resolvePostLoginRoute(
            pendingReferralCode = pendingIncomingReferralCode,
        )
        rootRouteState.value = nextRoute
        // The tab is set only when the route resolves to Home, and any other route leaves the
        // selected tab as it was.
        if (nextRoute == RootRoute.Home) {
            // Purchase-related sign-ins land on the account tab.
            selectedTabState.value =
                if (route.purpose != EmailAuthPurpose.CHECKOUT &&
                    route.purpose != EmailAuthPurpose.REACTIVATION
                ) {
                    HomeTab.HOME
                } else {
                    HomeTab.ACCOUNT
                }
        }
    }
}
