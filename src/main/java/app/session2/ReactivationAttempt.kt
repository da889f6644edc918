/*
 * Records one attempt at a reactivation offer: where it was entered, its claim stage, whether it
 * was shown and its authority. retryAction defaults to RESOLVE.
 */
package app.session2

data class ReactivationAttempt(
    val offerId: String,
    val entrySource: EntrySource,
    val stage: ClaimStatus,
    val isPresented: Boolean,
    val authority: ReactivationAuthority?,
    val retryAction: app.session2.ClaimAction = app.session2.ClaimAction.RESOLVE,
) {
    /**
     * The text names the class PersistedReactivationAttempt, so logs show that name rather than
     * ReactivationAttempt.
     */
    override fun toString(): String =
        "PersistedReactivationAttempt(offerId=$offerId, entrySource=$entrySource, stage=$stage, isPresented=" +
            "$isPresented, authority=$authority, retryAction=$retryAction)"
}
