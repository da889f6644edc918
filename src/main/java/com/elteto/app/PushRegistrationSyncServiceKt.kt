/*
 * Helpers for push registration: they filter external-route notifications by distribution channel,
 * turn the stored app language into a locale tag, build a marker string from the session, and
 * reduce token-fetch errors to short category strings.
 */
package com.elteto.app

import com.elteto.core.model.SessionState
import java.util.Locale
import java.util.concurrent.TimeoutException

private const val TAG = "EltetoPushSync"

/**
 * A null route or any route other than GrowthReactivation passes, and GrowthReactivation passes
 * only when its channel check allows it.
 */
fun shouldDeliverExternalRouteNotification(
    distributionChannel: String,
    route: AppExternalRoute?
): Boolean =
    route !is AppExternalRoute.GrowthReactivation ||
        shouldAdvertiseGrowthReactivation(distributionChannel)

/**
 * The stored value is first resolved to a concrete language, so "tr-TR" comes back for TURKISH and
 * "zh-Hans" for SIMPLIFIED_CHINESE.
 */
internal fun String?.toPushLocaleTag(): String {
    val language = AppLanguage.fromStorageValue(this).resolveForPush()
    return when (language) {
        AppLanguage.SYSTEM -> Locale.getDefault().toLanguageTag()
        AppLanguage.ENGLISH -> Locale.forLanguageTag("en-US").toLanguageTag()
        AppLanguage.ARABIC -> Locale.forLanguageTag("ar").toLanguageTag()
        AppLanguage.PERSIAN -> Locale.forLanguageTag("fa").toLanguageTag()
        AppLanguage.SIMPLIFIED_CHINESE -> Locale.forLanguageTag("zh-Hans").toLanguageTag()
        AppLanguage.TURKISH -> Locale.forLanguageTag("tr-TR").toLanguageTag()
    }
}

private fun AppLanguage.resolveForPush(): AppLanguage {
    if (this != AppLanguage.SYSTEM) {
        return this
    }

    // Matching uses the prefix of the device tag, so "fa-IR" gives PERSIAN, and any unlisted
    // language falls back to ENGLISH.
    val systemTag = Locale.getDefault().toLanguageTag().lowercase(Locale.US)
    return when {
        systemTag.startsWith("ar") -> AppLanguage.ARABIC
        systemTag.startsWith("fa") -> AppLanguage.PERSIAN
        systemTag.startsWith("zh") -> AppLanguage.SIMPLIFIED_CHINESE
        systemTag.startsWith("tr") -> AppLanguage.TURKISH
        else -> AppLanguage.ENGLISH
    }
}

/**
 * A null server device id becomes empty, for example "guest:3:".
 */
internal fun SessionState.sessionRegistrationMarker(): String = when (this) {
    is SessionState.Authenticated -> {
        "auth:${userId}:${authGeneration}:${serverDeviceId.orEmpty()}"
    }

    is SessionState.Guest -> {
        "guest:${authGeneration}:${serverDeviceId.orEmpty()}"
    }

    SessionState.LoggedOut -> "logged_out"
}

fun firebaseTokenFailureCategory(error: Throwable): String {
    // The messages of the error and up to four of its causes are joined and uppercased, so a code
    // nested inside a cause still matches.
    val message = generateSequence(error) { it.cause }
        .take(5)
        .mapNotNull { it.message }
        .joinToString(separator = " ")
        .uppercase(Locale.US)

    // Checks run in order, and the fallback turns a class name such as SocketException into
    // "socket_exception", while a blank simple name gives "unknown".
    return when {
        "SERVICE_NOT_AVAILABLE" in message -> "service_not_available"
        "BAD_CONFIG" in message -> "bad_config"
        "TOO_MANY_REGISTRATIONS" in message -> "too_many_registrations"
        "API_UNAVAILABLE" in message -> "api_unavailable"
        "TIMEOUT" in message -> "timeout"
        generateSequence(error) { it.cause }.take(5).any { it is TimeoutException } -> "timeout"
        else -> error::class.java.simpleName
            .replace(Regex("([a-z])([A-Z])"), "$1_$2")
            .lowercase(Locale.US)
            .ifBlank { "unknown" }
    }
}
