package com.elteto.app

import com.elteto.core.model.HelpArticle

/**
 * helpArticle may be null, and retry is offered unless showRetry is false.
 */
data class NetworkFailureNotice(
    val code: String,
    val title: String,
    val message: String,
    val helpArticle: HelpArticle?,
    val showRetry: Boolean = true,
)
