/*
 * Possible results of a session renewal attempt; only a successful renewal carries a token.
 */
package com.elteto.core.network

sealed interface SessionRenewOutcome {
    data class Renewed(val token: String) : SessionRenewOutcome
    data object Unavailable : SessionRenewOutcome
    data object NotAllowed : SessionRenewOutcome
    data object NetworkFailure : SessionRenewOutcome
}
