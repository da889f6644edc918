/*
 * Holds a checkout session. It is pending a webhook only if usable and its status is exactly
 * pending_webhook.
 */
package com.elteto.core.model

data class DirectCheckoutSession(
    val url: String,
    val sessionId: String,
    val status: String,
) {
    val isUsable: Boolean
        get() = isHttpsUrl(url) && sessionId.isNotBlank()

    val isPendingWebhook: Boolean
        get() = isUsable && status == "pending_webhook"
}
