/*
 * Holds the text for each part of the reactivation dialog; balance and expiry labels may be null,
 * dialog and claim tags have fixed defaults, and the connect action is off unless set.
 */
package com.elteto.app

internal data class ReactivationPresentationModel(
    val title: String,
    val message: String,
    val rewardLabel: String,
    val balanceLabel: String? = null,
    val expiryLabel: String? = null,
    val claimedStatusLabel: String,
    val loginActionLabel: String,
    val claimActionLabel: String,
    val connectActionLabel: String,
    val retryActionLabel: String,
    val closeActionLabel: String,
    val laterActionLabel: String,
    val dialogTag: String = "elteto.growth.reactivation.dialog",
    val primaryActionTag: String = "elteto.growth.reactivation.claim",
    val showConnectAction: Boolean = false
)
