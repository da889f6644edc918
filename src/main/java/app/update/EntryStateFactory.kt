/*
 * Maps a connect prompt source to a presentation, choosing reason and screen from the source's
 * ordinal and deciding whether the free shared recovery option is shown.
 */
package app.update

import app.session2.ConnectPromptType
import app.session2.DirectPremiumPresentation
import app.session2.EntryReason
import app.session2.EntryScreen

object EntryStateFactory {
    fun create(
        entrySource: ConnectPromptType,
        showFreeSharedRecovery: Boolean
    ): DirectPremiumPresentation {
        // The caller's flag only counts for TRAFFIC_EXHAUSTED and CONNECT_BLOCKED; every other
        // source hides the option.
        val freeSharedRecoveryVisible = when (entrySource) {
            ConnectPromptType.TRAFFIC_EXHAUSTED,
            ConnectPromptType.CONNECT_BLOCKED -> showFreeSharedRecovery
            else -> false
        }
        // Reason and screen are keyed by the entry source's declaration order
        val reason = when (entrySource.ordinal) {
            0 -> EntryReason.ONBOARDING
            4, 6 -> EntryReason.TRAFFIC_EXHAUSTED
            7 -> EntryReason.PROMO_EXPIRED
            else -> EntryReason.DEFAULT
        }
        // Ordinals 4 and 6 share a branch in both tables, giving TRAFFIC_EXHAUSTED with
        // CONNECTION_RECOVERY; unmatched ordinals give HOME.
        val screen = when (entrySource.ordinal) {
            4, 6 -> EntryScreen.CONNECTION_RECOVERY
            5 -> EntryScreen.SERVER_LIST
            8 -> EntryScreen.ACCOUNT
            else -> EntryScreen.HOME
        }
        // Presentations built here are never silent.
        return DirectPremiumPresentation(
            entrySource = entrySource,
            reason = reason,
            screen = screen,
            isSilent = false,
            freeSharedRecoveryVisible = freeSharedRecoveryVisible
        )
    }
}
