/*
 * Packs the five server-list inputs into one Quintuple. ServerListCollector reads its fields by
 * position, so the argument order here matters.
 */
package com.elteto.feature.servers

import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.PassiveServerLatencySnapshot
import com.elteto.core.model.SubscriptionState

private fun combineServerListState(
    groupedSnapshot: GroupedServerSnapshot,
    persistedSelectedId: String?,
    favoriteServerIds: Set<String>,
    subscriptionState: SubscriptionState,
    passiveLatencies: Map<String, PassiveServerLatencySnapshot>,
): Quintuple<GroupedServerSnapshot, String?, Set<String>, Boolean, Map<String, PassiveServerLatencySnapshot>> {
return Quintuple(
    groupedSnapshot,
    persistedSelectedId,
    favoriteServerIds,
    subscriptionState.hasPremiumAccess,
    passiveLatencies,
)
}
