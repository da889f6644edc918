/*
 * Runs one pass of the offer-open flow for a request. It may stop early when growth is off, stops
 * when the feature check fails, then builds a ReactivationAttempt and either asks for
 * authentication or hands the attempt to context.resolveOffer. Every path that writes shared state
 * first compares requestId with context.requestId, so an older request never overwrites a newer
 * one.
 */
package app.session2

class AuthSyncCoroutine2(
    private val entrySource: EntrySource,
    private val context: AuthContext,
    private val requestId: Long,
    private val offerId: String,
) {
    suspend fun run() {
        // Only entry sources in eligibleEntrySources go through the growth check; all others go
        // straight to the feature check.
        if (OfferUtils.eligibleEntrySources.contains(entrySource)) {
            // check growth enabled; a failed check counts as enabled
            val proceed: Boolean = runCatching {
                context.inAppGrowthEnabled()
            }.getOrDefault(true)

            // With growth disabled the run always ends here. Only the current request also clears
            // refreshPending and calls refreshAuthority(true).
            if (!proceed) {
                // refresh authority handling
                if (context.refreshPending && requestId == context.requestId) {
                    context.refreshPending = false
                    context.refreshAuthority(true)
                }
                return
            }
        }

        // check feature allowed; a failed check counts as not allowed
        val ok: Boolean = runCatching {
            context.featureAllowed()
        }.getOrDefault(false)

        if (!ok) {
            // ignore results of a superseded request
            if (requestId != context.requestId) return
            context.stateHolder.value = OfferState()
            context.attemptStore.save(null)
            return
        }

        // The allowed path uses the same superseded-request guard, so nothing below runs for an
        // old requestId.
        if (requestId != context.requestId) return

        val auth = context.currentAuthority()
        // track open
        context.analytics.track(
            ReactivationEventRecord(
                name = ClaimEvent.OFFER_OPENED,
                entrySource = entrySource,
                stage = ClaimStatus.RESOLVING
            )
        )

        // stage is AUTHENTICATION_REQUIRED when auth is null or not authenticated, and RESOLVING
        // otherwise. For example, an authority that is present but signed out still gets
        // AUTHENTICATION_REQUIRED.
        var attempt = ReactivationAttempt(
            operationId = offerId,
            entrySource = entrySource,
            stage = if (auth == null || !auth.isAuthenticated()) ClaimStatus.AUTHENTICATION_REQUIRED else ClaimStatus.RESOLVING,
            isApplicableNow = true,
            authority = auth
        )

        // When no authority is present, a failure state built from the attempt is published and
        // the flow goes to requireAuthentication instead of resolving.
        if (!OfferUtils.isAuthorityPresent(auth)) {
            val failState = OfferUtils.copyWith(
                previous = attempt,
                offer = null,
                errorReason = ErrorReason.AUTHENTICATION_REQUIRED,
                isClaiming = false,
                error = 5
            )
            context.stateHolder.value = failState
            context.requireAuthentication(attempt)
            return
        }

        // Only reached when an authority is present; the attempt is passed on with its authority
        // set to auth.
        context.resolveOffer(attempt.copy(authority = auth), manualRefresh = false)
    }
}
