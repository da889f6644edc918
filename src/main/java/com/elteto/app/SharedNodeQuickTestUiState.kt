/*
 * Holds an immutable snapshot of a shared-node quick test run: its progress, outcome flags, timing
 * budgets and the collected results, from which the tested, verified and failed counts are
 * derived.
 */
package com.elteto.app

data class SharedNodeQuickTestUiState(
    val isRunning: Boolean = false,
    val totalCandidates: Int = 0,
    val currentNodeId: String? = null,
    val verifiedNodeId: String? = null,
    val cleanupComplete: Boolean? = null,
    val results: List<SharedNodeQuickTestResult> = emptyList(),
    val exhausted: Boolean = false,
    val cancelled: Boolean = false,
    val totalBudgetMillis: Long? = null,
    val softNoticeMillis: Long? = null,
    val perAttemptTimeoutMillis: Long? = null,
    val minRemainingToStartMillis: Long? = null,
    val softNoticeVisible: Boolean = false,
    val budgetExpired: Boolean = false,
    val formal: Boolean = false,
    val automatic: Boolean = false,
    val pool: String? = null
) {
    val testedCount: Int
        get() = results.size

    val verifiedCount: Int
        get() = results.count { it.outcome == SharedNodeQuickTestOutcome.VERIFIED }

    /**
     * Every result whose outcome is not VERIFIED counts as failed, so 5 results with 2 verified
     * give 3 failed.
     */
    val failedCount: Int
        get() = testedCount - verifiedCount
}
