/*
 * Immutable startup screen state whose defaults describe the loading phase, before any data,
 * destination or failure is known.
 */
package com.elteto.feature.bootstrap

/**
 * A fresh instance starts with isLoading true and isDataReady false. statusLine comes from
 * bootstrapSystemText given five language variants of one message, and sessionSummary starts as
 * the literal unknown.
 */
data class BootstrapUiState(
    val isLoading: Boolean = true,
    val isDataReady: Boolean = false,
    val destination: BootstrapDestination? = null,
    val statusLine: String = bootstrapSystemText(
        "Preparing startup flow",
        "\u062c\u0627\u0631\u064d \u062a\u062c\u0647\u064a\u0632 \u0645\u0633\u0627\u0631 \u0627\u0644\u0628\u062f\u0621",
        "正在准备启动流程",
        "\u062f\u0631 \u062d\u0627\u0644 \u0622\u0645\u0627\u062f\u0647\u200c\u0633\u0627\u0632\u06cc \u0645\u0633\u06cc\u0631 \u0634\u0631\u0648\u0639",
        "Başlangıç akışı hazırlanıyor"
    ),
    val sessionSummary: String = "unknown",
    val serverCount: Int = 0,
    val errorMessage: String? = null,
    val failure: Throwable? = null,
    val failureCode: BootstrapFailureCode? = null
)
