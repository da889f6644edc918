/*
 * Decides whether two request session snapshots belong to the same notification principal.
 */
package com.elteto.core.data

import com.elteto.core.network.RequestSessionSnapshot

internal fun isSameNotificationPrincipal(first: RequestSessionSnapshot?, second: RequestSessionSnapshot?): Boolean {
    // Two nulls count as the same principal; exactly one null never does.
    if (first == null || second == null) {
        return first == second
    }
    // When an authority id is present, matching type and id are enough; when both ids are null,
    // the tokens must also be equal.
    return first.type == second.type &&
        first.authorityId == second.authorityId &&
        (first.authorityId != null || first.token == second.token)
}
