/*
 * Pairs the chosen conversion surface, if any, with the frequency state to persist.
 */
package com.elteto.app

internal data class DirectConversionLifecycleEvaluation(
    val entrySource: DirectConversionEntrySource?,
    val frequencyState: DirectConversionFrequencyState,
)
