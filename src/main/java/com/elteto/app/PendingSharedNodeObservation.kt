/*
 * Pairs an event id with a shared-node quality probe and the failure stage recorded with it.
 */
package com.elteto.app

import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.model.SharedNodeQualityProbe

internal data class PendingSharedNodeObservation(
    val eventId: String,
    val probe: SharedNodeQualityProbe,
    val failureStage: SharedNodeFailureStage
)
