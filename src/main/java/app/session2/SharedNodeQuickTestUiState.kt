/*
 * Immutable screen state for a quick node test: run progress, probe results, time-budget settings
 * and outcome flags. The defaults describe an idle, automatic run with no results, and the
 * nullable fields start as null.
 */
package app.session2

data class SharedNodeQuickTestUiState(
    val isRunning: Boolean = false,
    val totalCandidates: Int = 0,
    val currentNodeId: String? = null,
    val verifiedNodeId: String? = null,
    val cleanupComplete: Boolean? = null,
    val results: List<ProbeTargetResult> = emptyList(),
    val exhausted: Boolean = false,
    val cancelled: Boolean = false,
    val totalBudgetMillis: Long? = null,
    val softNoticeMillis: Long? = null,
    val perAttemptTimeoutMillis: Long? = null,
    val minRemainingToStartMillis: Long? = null,
    val softNoticeVisible: Boolean = false,
    val budgetExpired: Boolean = false,
    val formal: Boolean = false,
    val automatic: Boolean = true,
    val pool: String? = null
)
