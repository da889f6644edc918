/*
 * Opens the referral bind dialog and raises the refresh key by one first, so each opening has a
 * distinct key.
 */
package app.session2

import androidx.compose.runtime.MutableState

private fun openReferralBindDialog(
    referralBindRefreshKey: MutableState<Long>,
    showReferralBindDialog: MutableState<Boolean>
) {
    referralBindRefreshKey.value = referralBindRefreshKey.value + 1L
    showReferralBindDialog.value = true
}
