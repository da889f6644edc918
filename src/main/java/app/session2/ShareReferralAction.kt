/*
 * Wraps shareReferral's arguments in an invokable object; calling it shares the referral code
 * using the stored context, subject and state.
 */
package app.session2

import android.content.Context
import androidx.compose.runtime.State

class ShareReferralAction(
    private val referralCode: String,
    private val context: Context,
    private val shareSubject: String,
    private val state: State<String?>
) {
    operator fun invoke() {
        shareReferral(referralCode, context, shareSubject, state)
    }
}
