/*
 * Runs the follow-up steps of a completed email login in a fixed order: resume a checkout waiting
 * on authentication, bind a referral code for new users, refresh account sync, resume a pending
 * reactivation, then restore a stored route or choose a tab. Referral bind and sync refresh run
 * inside runCatching, so their failures are only logged and the later steps still run.
 */
package app.session2

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.auth2.EmailAuthCompletion
import app.model.normalizePendingRoute
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PostLoginReferralBind(
    val request: AuthRequest,
    val checkoutViewModel: CheckoutViewModel,
    val completion: EmailAuthCompletion,
    val context: Context,
    val language: AppLanguage,
    val reactivationController: ReactivationController,
    val container: AppContainer,
    val pendingRoute: MutableState<Any>,
    val selectedTab: MutableState<MainTab>
) {
    suspend operator fun invoke() {
        if (request.purpose == AuthPurpose.CHECKOUT) {
            val viewModel = checkoutViewModel
            val uiState = viewModel.uiState
            val state = uiState.value
            // Status moves to CREATING_SESSION before the session is created, so another call to
            // this method finds the checkout no longer awaiting authentication and skips it.
            if (state.status == CheckoutStatus.AWAITING_AUTHENTICATION) {
                val session = state.session
                if (session != null) {
                    uiState.value = state.copy(status = CheckoutStatus.CREATING_SESSION)
                    val event = checkoutEvent(session, CheckoutEventType.CHECKOUT_AUTH_COMPLETED, 6)
                    viewModel.eventLog.record(event)
                    // Launched in the view model's scope and not awaited, so the remaining steps
                    // proceed while the session is being created.
                    viewModel.viewModelScope.launch {
                        viewModel.createCheckoutSession(session)
                    }
                }
            }
        }

        val referralCode = completion.referralCode
        if (completion.account.isNewUser && referralCode != null) {
            runCatching { container.referralRepository.bind(referralCode) }
                .onSuccess { result ->
                    analytics.log("referral_bind_success", emptyMap())
                    val message = localizedFormat(
                        language,
                        "Invite reward unlocked: %d Premium days.",
                        "\u062a\u0645 \u0641\u062a\u062d \u0645\u0643\u0627\u0641\u0623\u0629 \u0627\u0644\u062f\u0639\u0648\u0629: %d \u0623\u064a\u0627\u0645 Premium.",
                        "\u9080\u8bf7\u5956\u52b1\u5df2\u89e3\u9501\uff1a%d \u5929 Premium\u3002",
                        "\u067e\u0627\u062f\u0627\u0634 \u062f\u0639\u0648\u062a \u0641\u0639\u0627\u0644 \u0634\u062f: %d \u0631\u0648\u0632 Premium.",
                        "Davet \u00f6d\u00fcl\u00fc a\u00e7\u0131ld\u0131: %d Premium g\u00fcn.",
                        result.rewardDays
                    )
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
                .onFailure { error ->
                    val errorType = error.message?.trim()?.toString()?.takeUnless { it.isBlank() } ?: "unknown"
                    analytics.log("referral_bind_failed", mapOf("error_type" to errorType))
                    Log.w("NimbusReferral", "Post-login referral bind failed for new user.", error)
                }
        }

        runCatching { container.accountSync.refresh() }
            .onFailure { error ->
                Log.w("NimbusReferral", "Server refresh failed after login completion.", error)
            }

        val isVerified = completion.account.isVerified

        if (request.purpose == AuthPurpose.REACTIVATION) {
            val controller = reactivationController
            val state = controller.uiState.value
            if (state.status == ReactivationStatus.AUTHENTICATION_REQUIRED) {
                val auth = controller.authStateProvider.invoke()
                // Resumes only when the provider reports a signed-in state; otherwise the
                // controller stays in AUTHENTICATION_REQUIRED.
                val signedIn = if (!isSignedIn(auth)) null else auth
                if (signedIn != null) {
                    controller.resumeAfterAuthentication(state, signedIn, state.offer)
                }
            }
        }

        // Takes just the first value the stored setting emits; normalizePendingRoute may turn it
        // into null, which counts as no route.
        val storedRoute = container.settings.pendingRoute.first()
        val route = normalizePendingRoute(storedRoute)
        val next = if (route == null) NoPendingRoute else PendingRoute(route)
        pendingRoute.value = next
        // The tab changes only when there is no route: checkout or reactivation logins go to
        // ACCOUNT, and any other purpose goes to HOME; with a route, selectedTab keeps its value.
        if (next == NoPendingRoute) {
            val purpose = request.purpose
            selectedTab.value =
                if (purpose != AuthPurpose.CHECKOUT && purpose != AuthPurpose.REACTIVATION) MainTab.HOME else MainTab.ACCOUNT
        }
    }
}
