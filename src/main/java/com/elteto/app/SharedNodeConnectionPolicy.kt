/*
 * Decides which actions a grouped server allows: connecting defers to the snapshot plus a traffic
 * check, while free shared nodes are never saved as the selection or offered as favorites.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.isFreeShared

object SharedNodeConnectionPolicy {
  /**
   * Once traffic is exhausted, only free shared servers pass, even when the snapshot would allow
   * others.
   */
  fun canStartConnection(
    server: GroupedServer,
    snapshot: GroupedServerSnapshot,
    freeSharedNodesEnabled: Boolean,
    trafficExhausted: Boolean,
  ): Boolean =
    snapshot.canStartConnection(server, freeSharedNodesEnabled) &&
      (!trafficExhausted || server.isFreeShared)

  fun shouldPersistSelection(server: GroupedServer): Boolean =
    !server.isFreeShared

  fun shouldOfferFavorite(server: GroupedServer): Boolean =
    !server.isFreeShared
}
