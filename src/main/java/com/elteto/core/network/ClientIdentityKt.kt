/*
 * Builds the client identity headers that ClientIdentityInterceptor applies, and holds helpers for
 * deriving their values. withClientIdentity always sets the four identity headers, then reads the
 * optional device id, anchor, storefront and language. Each optional lookup is wrapped in
 * runCatching, so a throwing provider only causes that header to be omitted. deviceAnchorOf
 * produces lowercase SHA-256 hex, which is the only shape withClientIdentity forwards as an
 * anchor.
 */
@file:JvmName("ClientIdentityKt")

package com.elteto.core.network

import okhttp3.Request
import java.security.MessageDigest
import java.util.Locale

internal const val CLIENT_PLATFORM_ANDROID = "android"

internal const val CLIENT_PRODUCT_HEADER = "X-Client-Product"

internal const val CLIENT_PLATFORM_HEADER = "X-Client-Platform"

internal const val CLIENT_CHANNEL_HEADER = "X-Client-Channel"

internal const val CLIENT_VERSION_HEADER = "X-Client-Version"

internal const val DEVICE_ID_HEADER = "X-Device-ID"

internal const val DEVICE_ANCHOR_HEADER = "X-Device-Anchor"

internal const val CLIENT_STOREFRONT_HEADER = "X-Client-Storefront"

internal const val ACCEPT_LANGUAGE_HEADER = "Accept-Language"

internal const val BOOST_V1_CAPABILITY = "boost_v1"

private val DEVICE_ANCHOR_PATTERN = Regex("^[0-9a-f]{64}$")

internal const val CLIENT_CHANNEL_DIRECT = "direct"

internal const val CLIENT_CHANNEL_GOOGLE_PLAY = "google_play"

/**
 * Matching ignores case and surrounding spaces, so " Play " gives google_play; any other name
 * throws IllegalStateException through error.
 */
internal fun backendClientChannel(distributionChannel: String): String =
    when (distributionChannel.trim().lowercase(Locale.ROOT)) {
        "google_play", "play" -> CLIENT_CHANNEL_GOOGLE_PLAY
        "direct" -> CLIENT_CHANNEL_DIRECT
        else -> error("unknown distribution channel: $distributionChannel")
    }

internal fun Request.withClientIdentity(provider: ClientIdentityProvider): Request {
    val identity = provider.identity
    val builder = newBuilder()
        .header(CLIENT_PRODUCT_HEADER, identity.product)
        .header(CLIENT_PLATFORM_HEADER, identity.platform)
        .header(CLIENT_CHANNEL_HEADER, identity.channel)
        .header(CLIENT_VERSION_HEADER, identity.version)
    // A failing, null or blank device id removes the header rather than sending an empty value.
    val deviceId = runCatching { provider.deviceId() }
        .getOrNull()
        ?.trim()
        ?.takeIf(String::isNotEmpty)
    if (deviceId == null) {
        builder.removeHeader(DEVICE_ID_HEADER)
    } else {
        builder.header(DEVICE_ID_HEADER, deviceId)
    }
    // Anchors that do not match the 64-character lowercase hex pattern, such as an uppercase
    // digest, are dropped.
    val anchor = runCatching { provider.deviceAnchor() }
        .getOrNull()
        ?.takeIf(DEVICE_ANCHOR_PATTERN::matches)
    if (anchor == null) {
        builder.removeHeader(DEVICE_ANCHOR_HEADER)
    } else {
        builder.header(DEVICE_ANCHOR_HEADER, anchor)
    }
    val storefront = normalizeStorefrontCountryCode(
        runCatching { provider.storefront() }.getOrNull(),
    )
    if (storefront == null) {
        builder.removeHeader(CLIENT_STOREFRONT_HEADER)
    } else {
        builder.header(CLIENT_STOREFRONT_HEADER, storefront)
    }
    val acceptLanguage = runCatching { provider.acceptLanguage() }
        .getOrNull()
        ?.trim()
        ?.takeIf(String::isNotEmpty)
    // Unlike the other optional headers, Accept-Language is left untouched when absent, so a value
    // set earlier in the chain survives.
    if (acceptLanguage != null) {
        builder.header(ACCEPT_LANGUAGE_HEADER, acceptLanguage)
    }
    return builder.build()
}

/**
 * A blank tag or the literal "system" falls back to the system locale; for example, Locale.US
 * gives "en-US".
 */
internal fun clientAcceptLanguage(
    appLanguageTag: String?,
    systemLocale: Locale,
): String =
    appLanguageTag
        ?.trim()
        ?.takeIf { it.isNotEmpty() && it != "system" }
        ?: systemLocale.toLanguageTag()

/**
 * For example, " us " becomes "US", while "USA" or "u1" yields null.
 */
internal fun normalizeStorefrontCountryCode(value: String?): String? =
    value
        ?.trim()
        ?.uppercase(Locale.ROOT)
        ?.takeIf { it.length == 2 && it.all { char -> char in 'A'..'Z' } }

internal fun deviceAnchorOf(
    androidId: String?,
    applicationId: String,
): String? {
    val normalized = androidId?.trim()?.takeIf(String::isNotEmpty) ?: return null
    // The digest combines the id with the application id, so the same id under another application
    // yields a different anchor. Masking with 0xFF keeps negative bytes to two hex digits.
    return MessageDigest.getInstance("SHA-256")
        .digest("$normalized:$applicationId".toByteArray(Charsets.UTF_8))
        .joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xFF) }
}
