/*
 * Pure functions that turn a boost snapshot and a client gate into home-screen, ad, activation,
 * node and paywall decisions, with no state of their own. estimateServerNowMillis projects the
 * snapshot's server time forward by local elapsed time, and its result is meant to be passed as
 * serverNowMillis to the status and ad checks. resolveBoostHomeStatus tries cases in a fixed
 * priority order and returns the first that matches, using isBoostAdEntryVisible for the ad case.
 * The other functions are independent helpers called by other code.
 */
package com.elteto.core.model

const val BOOST_AD_POLL_INTERVAL_MILLIS: Long = 2_000L

const val BOOST_AD_CONFIRM_UI_WAIT_MILLIS: Long = 5_000L

fun estimateServerNowMillis(
    snapshotServerTimeMillis: Long?,
    receivedElapsedMillis: Long,
    nowElapsedMillis: Long,
): Long? {
    snapshotServerTimeMillis ?: return null
    // Example: server time 1_000_000 received at elapsed 500, now elapsed 2_500 gives 1_002_000;
    // if elapsed went backwards the delta is clamped to 0, so the estimate never falls before the
    // snapshot time.
    return snapshotServerTimeMillis + (nowElapsedMillis - receivedElapsedMillis).coerceAtLeast(0L)
}

fun resolveBoostHomeStatus(
    snapshot: BoostSnapshot?,
    gate: BoostClientGate,
    serverNowMillis: Long?,
    adHiddenUntilMillis: Long? = null,
): BoostHomeStatus {
    // Any of these conditions hides boost entirely, before any grant or ad is considered.
    if (
        snapshot == null ||
        !gate.capabilityDeclared ||
        gate.rejectedByBackend ||
        !snapshot.enabled ||
        snapshot.paidActive ||
        !snapshot.supportsVlessRoute
    ) {
        return BoostHomeStatus(BoostHomePrimary.Hidden)
    }

    val queuedCount = snapshot.queued.size
    val pendingAdSession = snapshot.pendingAdSession != null
    // Falls back to the snapshot's own server time when no estimate is supplied, so it can still
    // be null.
    val now = serverNowMillis ?: snapshot.serverTimeMillis

    // Priority order: active grant, then available grant, then first experience, then ad entry,
    // then ad unavailable.
    snapshot.current?.takeIf { it.status == BoostGrantStatus.ACTIVE }?.let { current ->
        val expiresAt = current.expiresAtMillis
        // Example: expiry 10_000 and now 7_500 give 2_500; an unknown expiry or now yields 0
        // rather than null.
        val remaining = if (expiresAt != null && now != null) {
            (expiresAt - now).coerceAtLeast(0L)
        } else {
            0L
        }
        return BoostHomeStatus(
            primary = BoostHomePrimary.Active(
                grantId = current.grantId,
                remainingMillis = remaining,
                nodeId = snapshot.lease?.nodeId,
            ),
            queuedCount = queuedCount,
            pendingAdSession = pendingAdSession,
        )
    }

    snapshot.current?.takeIf { it.status == BoostGrantStatus.AVAILABLE }?.let { current ->
        val availableRemaining = current.availableExpiresAtMillis?.let { deadline ->
            now?.let { n -> (deadline - n).coerceAtLeast(0L) }
        }
        return BoostHomeStatus(
            primary = BoostHomePrimary.Available(
                grantId = current.grantId,
                durationSec = current.durationSec,
                availableRemainingMillis = availableRemaining,
            ),
            queuedCount = queuedCount,
            pendingAdSession = pendingAdSession,
        )
    }

    val firstExperience = snapshot.firstExperience
    if (firstExperience.eligible) {
        return BoostHomeStatus(
            primary = BoostHomePrimary.FirstExperience(
                durationSec = firstExperience.durationSec,
                autoActivate = firstExperience.autoActivate,
            ),
            queuedCount = queuedCount,
            pendingAdSession = pendingAdSession,
        )
    }

    // Passes the resolved now, so the fallback snapshot time also decides whether a local hide has
    // lapsed.
    if (isBoostAdEntryVisible(snapshot, gate, now, adHiddenUntilMillis)) {
        return BoostHomeStatus(
            primary = BoostHomePrimary.AdAvailable(
                durationSec = snapshot.ad.durationSec,
                remaining = snapshot.ad.remaining,
            ),
            queuedCount = queuedCount,
            pendingAdSession = pendingAdSession,
        )
    }

    return BoostHomeStatus(
        primary = BoostHomePrimary.AdUnavailable(
            reason = snapshot.ad.reason,
            nextEligibleAtMillis = listOfNotNull(
                snapshot.ad.nextEligibleAtMillis,
                adHiddenUntilMillis,
            ).maxOrNull(),
        ),
        queuedCount = queuedCount,
        pendingAdSession = pendingAdSession,
    )
}

fun isBoostAdEntryVisible(
    snapshot: BoostSnapshot?,
    gate: BoostClientGate,
    serverNowMillis: Long?,
    adHiddenUntilMillis: Long? = null,
): Boolean {
    // Adds ad support, consent and eligibility checks on top of the conditions that hide boost as
    // a whole.
    if (
        snapshot == null ||
        !gate.capabilityDeclared ||
        gate.rejectedByBackend ||
        !gate.adsSupported ||
        !gate.adConsentAllowed ||
        !snapshot.enabled ||
        !snapshot.adsEnabled ||
        snapshot.paidActive ||
        !snapshot.supportsVlessRoute ||
        !snapshot.ad.eligible
    ) {
        return false
    }
    if (adHiddenUntilMillis == null) {
        return true
    }
    // An unknown current time keeps a locally hidden ad entry hidden.
    return serverNowMillis != null && serverNowMillis >= adHiddenUntilMillis
}

fun shouldAutoActivateFirstExperience(
    snapshot: BoostSnapshot?,
    gate: BoostClientGate,
    isFirstQuickConnectIntent: Boolean,
): Boolean {
    if (snapshot == null) return false
    // Requires no current grant at all and at least one allowed node.
    return isFirstQuickConnectIntent &&
        gate.capabilityDeclared &&
        !gate.rejectedByBackend &&
        snapshot.enabled &&
        !snapshot.paidActive &&
        snapshot.supportsVlessRoute &&
        snapshot.firstExperience.eligible &&
        snapshot.firstExperience.autoActivate &&
        snapshot.current == null &&
        snapshot.allowedNodeIds.isNotEmpty()
}

fun selectBoostNode(
    allowedNodeIds: List<String>,
    userSelectedNodeId: String?,
    serverListNodeIdsInOrder: List<String>,
): String? {
    // Returns the user's pick if allowed, else the first allowed id in server-list order, else the
    // first allowed id; e.g. allowed [b, c], user a, list [a, c, b] gives c.
    if (allowedNodeIds.isEmpty()) return null
    val allowed = allowedNodeIds.toSet()
    if (userSelectedNodeId != null && userSelectedNodeId in allowed) {
        return userSelectedNodeId
    }
    return serverListNodeIdsInOrder.firstOrNull { it in allowed } ?: allowedNodeIds.first()
}

fun activationStartsTimer(
    snapshot: BoostSnapshot?,
    grantId: String,
    previouslyAttemptedGrantIds: Set<String>,
): Boolean {
    val current = snapshot?.current?.takeIf { it.grantId == grantId }
    // An explicit backend flag on a matching AVAILABLE grant decides the result outright.
    if (current?.status == BoostGrantStatus.AVAILABLE && current.activationStartsTimer != null) {
        return current.activationStartsTimer
    }
    // Otherwise the timer starts if this grant was attempted before or is already active.
    return grantId in previouslyAttemptedGrantIds || current?.status == BoostGrantStatus.ACTIVE
}

fun resolveThreeOptionPaywallLayout(
    packages: List<PaywallPackage>,
    paywall: MonetizationPaywall?,
    adButtonVisible: Boolean,
): ThreeOptionPaywallLayout {
    // A null or unrecognized preselected plan defaults to annual.
    val preferredType = when (paywall?.preselectedPlan) {
        "weekly" -> PaywallPackageType.WEEKLY
        "monthly" -> PaywallPackageType.MONTHLY
        "three_month", "quarterly" -> PaywallPackageType.THREE_MONTH
        else -> PaywallPackageType.ANNUAL
    }
    val preferred = packages.firstOrNull { it.packageType == preferredType }
        ?: packages.preferredPaywallPackage()
    val others = packages.filter { it.identifier != preferred?.identifier }
        .filter { it.packageType != PaywallPackageType.WEEKLY || paywall?.showWeekly == true }
    return ThreeOptionPaywallLayout(
        preferred?.identifier,
        others.map { it.identifier },
        adButtonVisible,
        paywall?.trialToggleDefault == true,
    )
}
