/*
 * Immutable snapshot of the bootstrap screen: loading and ready flags, an optional destination,
 * status and session text, server count, and failure details. The defaults describe the initial
 * loading state before any data arrives.
 */
package app.bootstrap

import app.update.pickLocalizedMessage

data class BootstrapUiState(
    val isLoading: Boolean = true,
    val isDataReady: Boolean = false,
    val destination: ApiDomainCandidateCompanion? = null,
    val statusLine: String = pickLocalizedMessage(
        "system",
        "Preparing startup flow",
        "جارٍ تجهيز مسار البدء",
        "正在准备启动流程",
        "در حال آماده\u200cسازی مسیر شروع",
        "Başlangıç akışı hazırlanıyor"
    ),
    val sessionSummary: String = "unknown",
    val serverCount: Int = 0,
    val errorMessage: String? = null,
    val failure: Throwable? = null,
    val failureCode: AuthConfig? = null
)
