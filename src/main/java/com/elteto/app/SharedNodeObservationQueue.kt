/*
 * Buffers one shared-node observation at a time: stage pulls the node's probe from the quality
 * session, and consume hands the entry out once, then clears it.
 */
package com.elteto.app

import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.model.SharedNodeQualityProbe
import java.util.UUID

/**
 * Holds at most one pending shared-node observation until it is consumed.
 */
internal class SharedNodeObservationQueue(
  private val eventIdProvider: () -> String = { UUID.randomUUID().toString() },
) {
  private var pending: PendingSharedNodeObservation? = null

  fun stage(
    qualitySession: SharedNodeQualitySession,
    nodeId: String,
    failureStage: SharedNodeFailureStage,
  ): Boolean {
    // With no probe for the node, any earlier pending entry is left untouched.
    val probe: SharedNodeQualityProbe = qualitySession.consumeForNode(nodeId) ?: return false
    // A successful stage overwrites an unconsumed entry under a new event id.
    pending = PendingSharedNodeObservation(
      eventIdProvider(),
      probe,
      failureStage,
    )
    return true
  }

  fun consume(): PendingSharedNodeObservation? = pending.also { pending = null }
}
