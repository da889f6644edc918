/*
 * Groups a push token with device, app version, locale, authorization status and capabilities in
 * one immutable value.
 */
package com.elteto.core.model

data class PushRegistrationPayload(
    val token: String,
    val platform: String,
    val deviceId: String,
    val pushEnabled: Boolean,
    val appVersion: String,
    val appBuild: Int,
    val locale: String,
    val authorizationStatus: PushAuthorizationStatus,
    val capabilities: List<String>,
)
