/*
 * Handles a referral bind result. It resets resultState, shows a localised toast with the reward
 * day count, then launches TunnelStartupJob in the given scope.
 */
package app.session2

import android.content.Context
import android.widget.Toast
import app.model.ReferralBindResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InviteRewardResultHandler(
    private val context: Context,
    private val language: Language,
    private val scope: CoroutineScope,
    private val resultState: ComposeState<Boolean>,
    private val vpnViewModel: VpnViewModel,
    private val referralViewModel: ReferralViewModel2,
) : (ReferralBindResult) -> Unit {
    override fun invoke(result: ReferralBindResult) {
        // Reset comes first, so the state is cleared even if formatting or the toast fails.
        resultState.value = false
        // result.rewardDays fills the %d of the chosen template. For example, with the English
        // template and rewardDays 7 the text reads "Invite reward unlocked: 7 Premium days."
        val msg = Localization.formatByLanguage(
            language,
            "Invite reward unlocked: %d Premium days.",
            "\u062a\u0645 \u0641\u062a\u062d \u0645\u0643\u0627\u0641\u0623\u0629 \u0627\u0644\u062f\u0639\u0648\u0629: %d \u0623\u064a\u0627\u0645 Premium.",
            "\u9080\u8bf7\u5956\u52b1\u5df2\u89e3\u9501\uff1a%d \u5929 Premium\u3002",
            "\u067e\u0627\u062f\u0627\u0634 \u062f\u0639\u0648\u062a \u0641\u0639\u0627\u0644 \u0634\u062f: %d \u0631\u0648\u0632 Premium.",
            "Davet \u00f6d\u00fcl\u00fc a\u00e7\u0131ld\u0131: %d Premium g\u00fcn.",
            result.rewardDays,
        )
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        // The startup job runs in scope after the toast is shown; invoke returns without waiting
        // for it.
        scope.launch { TunnelStartupJob(vpnViewModel, referralViewModel).run() }
    }
}
