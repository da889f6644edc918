/*
 * Immutable reactivation attempt state; authority defaults to null and the retry action to RESOLVE
 * unless given.
 */
package com.elteto.app

internal data class PersistedReactivationAttempt(
    val offerId: String,
    val entrySource: ReactivationEntrySource,
    val stage: ReactivationStage,
    val isPresented: Boolean,
    val authority: ReactivationAuthority? = null,
    val retryAction: ReactivationRetryAction = ReactivationRetryAction.RESOLVE,
)
