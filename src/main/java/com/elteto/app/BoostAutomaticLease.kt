package com.elteto.app

import java.util.Collections

/**
 * Automatic-boost lease for [grantId]; keeps an unmodifiable copy of the allowed node ids in
 * their given order.
 */
internal class BoostAutomaticLease(
    val grantId: String,
    allowedNodeIds: List<String>,
    val expiresAtMillis: Long,
    internal val authority: BoostCoordinator.OperationAuthority
) {
    /**
     * toList() copies before wrapping, so later changes to the passed list leave this lease
     * unchanged.
     */
    val allowedNodeIds: List<String> = Collections.unmodifiableList(allowedNodeIds.toList())
}
