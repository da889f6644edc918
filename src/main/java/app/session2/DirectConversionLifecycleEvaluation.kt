/*
 * Pairs an optional connect prompt type with a direct conversion frequency state.
 */
package app.session2

data class DirectConversionLifecycleEvaluation(
    val entrySource: ConnectPromptType?,
    val frequencyState: DirectConversionFrequencyState,
)
