/*
 * Describes one event passed to ReactivationAnalytics.track; every field except the name defaults
 * to null, so callers set only what applies.
 */
package com.elteto.app

internal data class ReactivationEvent(
    val name: ReactivationEventName,
    val entrySource: ReactivationEntrySource? = null,
    val stage: ReactivationStage? = null,
    val resultCategory: ReactivationResultCategory? = null,
    val errorCategory: ReactivationErrorCategory? = null,
    val restoredContext: Boolean? = null,
)
