/*
 * Holds one immutable snapshot of the email auth screen, including typed inputs, the current
 * stage, two countdowns in seconds, a loading flag, and optional messages and help article.
 */
package com.elteto.feature.auth

import com.elteto.core.model.HelpArticle

/**
 * Defaults describe a fresh screen: empty inputs at ENTER_EMAIL, zero countdowns and no messages.
 */
data class EmailAuthUiState(
    val email: String = "",
    val code: String = "",
    val referralCode: String = "",
    val stage: EmailAuthStage = EmailAuthStage.ENTER_EMAIL,
    val resendSecondsRemaining: Int = 0,
    val rateLimitSecondsRemaining: Int = 0,
    val isLoading: Boolean = false,
    val infoMessage: EmailAuthMessage? = null,
    val errorMessage: EmailAuthMessage? = null,
    val errorHelpArticle: HelpArticle? = null,
    val completedAuth: EmailAuthCompletion? = null,
)
