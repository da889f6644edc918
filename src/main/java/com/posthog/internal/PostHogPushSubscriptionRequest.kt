/*
 * Carries a push subscription's project token, distinct id, device token and app id; the identity
 * token is optional and defaults to null.
 */
package com.posthog.internal

import w5.b_2

data class PostHogPushSubscriptionRequest(
    @b_2("api_key") val projectToken: String,
    @b_2("distinct_id") val distinctId: String,
    @b_2("device_token") val deviceToken: String,
    @b_2("app_id") val appId: String,
    @b_2("identity_token") val identityToken: String? = null,
)
