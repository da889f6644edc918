/*
 * Turns URL strings from links, push data and in-app notifications into AppExternalRoute values,
 * and builds canonical URIs back from routes. Parsing tries the strict checkout-return and
 * growth-reactivation forms first, then a referral form made of a supported host and an r/code
 * path; any other input gives null. The push and notification variants try their fields in a fixed
 * order and tag reactivation routes with where they came from.
 */
package com.elteto.app

import android.net.Uri
import com.elteto.core.model.AppNotification
import com.elteto.core.model.normalizeReferralCode
import com.elteto.core.network.EltetoEnvironment
import java.net.URI
import java.util.UUID

object AppExternalRouteParser {
    private const val REFERRAL_PATH_COMPONENT = "r"
    /**
     * Matches the fields parseFcmData reads, so launch extras are filtered down to exactly those
     * keys.
     */
    private val FCM_ROUTE_KEYS = setOf("cta_deeplink", "deeplink", "deep_link", "cta_url", "url")

    fun parse(url: Uri?): AppExternalRoute? {
        return parse(url?.toString())
    }

    internal fun parse(url: String?): AppExternalRoute? {
        if (url.isNullOrBlank()) return null
        // A malformed URI yields null instead of throwing.
        val uri = runCatching { URI(url) }.getOrNull() ?: return null
        parseCheckoutReturn(uri)?.let { return it }
        parseGrowthReactivation(uri)?.let { return it }
        val host = uri.host?.lowercase() ?: return null
        // Blank segments are dropped, so a path like //r//abc/ gives r and abc.
        val segments = uri.path.orEmpty().split('/').filter { it.isNotBlank() }
        if (host !in supportedReferralHosts()) return null
        // Requires at least two segments with r first, in any case; segments after the code are
        // ignored.
        if (segments.size < 2 || segments.first().lowercase() != REFERRAL_PATH_COMPONENT) {
            return null
        }
        val code = normalizeReferralCode(segments[1]) ?: return null
        return AppExternalRoute.ReferralCode(code)
    }

    fun parseFcmData(data: Map<String, String>): AppExternalRoute? {
        // The first field that parses wins. For example, an unparseable cta_deeplink followed by a
        // valid deeplink yields the deeplink's route.
        return sequenceOf(
            data["cta_deeplink"],
            data["deeplink"],
            data["deep_link"],
            data["cta_url"],
            data["url"],
        )
            .mapNotNull(::parse)
            .firstOrNull()
            ?.withReactivationSource(ReactivationEntrySource.FCM)
    }

    fun parseFcmLaunchExtras(extras: Map<String, String>): AppExternalRoute? {
        val routeExtras = extras.filterKeys { it in FCM_ROUTE_KEYS }
        return parseFcmData(routeExtras)
    }

    fun parseNotification(notification: AppNotification): AppExternalRoute? {
        return sequenceOf(
            notification.ctaDeeplink,
            notification.deeplink,
            notification.ctaUrl,
        )
            .mapNotNull(::parse)
            .firstOrNull()
            ?.withReactivationSource(ReactivationEntrySource.IN_APP_MESSAGE)
    }

    fun toCanonicalUri(route: AppExternalRoute): Uri {
        return when (route) {
            is AppExternalRoute.ReferralCode -> Uri.Builder()
                .scheme("https")
                .authority("exampleapp.example")
                .appendPath(REFERRAL_PATH_COMPONENT)
                .appendPath(route.code)
                .build()
            is AppExternalRoute.GrowthReactivation -> Uri.Builder()
                .scheme("exampleapp")
                .authority("growth")
                .appendPath("reactivation")
                .appendQueryParameter("offer_id", route.offerId)
                .build()
            is AppExternalRoute.CheckoutReturn -> Uri.Builder()
                .scheme("exampleapp")
                .authority("checkout")
                .appendPath("return")
                .appendQueryParameter("result", route.result.wireValue)
                .build()
        }
    }

    private fun parseCheckoutReturn(uri: URI): AppExternalRoute.CheckoutReturn? {
        // Rejects user info, an explicit port, a fragment and extra query pairs. The query must be
        // exactly one result pair, so result=x&y=1 gives null.
        if (!uri.scheme.equals("exampleapp", ignoreCase = true) ||
            !uri.host.equals("checkout", ignoreCase = true) ||
            uri.path != "/return" ||
            uri.rawUserInfo != null ||
            uri.port != -1 ||
            uri.rawFragment != null ||
            uri.rawQuery.isNullOrEmpty() ||
            !uri.rawQuery.startsWith("result=") ||
            uri.rawQuery.indexOf('&') >= 0
        ) {
            return null
        }
        // An unknown wire value gives null.
        val result = CheckoutReturnResult.fromWireValue(uri.rawQuery.removePrefix("result="))
            ?: return null
        return AppExternalRoute.CheckoutReturn(result)
    }

    private fun parseGrowthReactivation(uri: URI): AppExternalRoute.GrowthReactivation? {
        if (!uri.scheme.equals("exampleapp", ignoreCase = true) ||
            !uri.host.equals("growth", ignoreCase = true) ||
            uri.path != "/reactivation" ||
            uri.rawUserInfo != null ||
            uri.port != -1 ||
            uri.rawFragment != null ||
            uri.rawQuery.isNullOrEmpty() ||
            !uri.rawQuery.startsWith("offer_id=") ||
            uri.rawQuery.indexOf('&') >= 0
        ) {
            return null
        }

        val value = uri.rawQuery.removePrefix("offer_id=").takeIf(String::isNotBlank) ?: return null
        val parsed = runCatching { UUID.fromString(value) }.getOrNull() ?: return null
        // UUID.fromString is lenient. Comparing its lowercase canonical toString rejects uppercase
        // or short-field forms, such as 1-2-3-4-5, whose printed form differs from the input.
        if (parsed.toString() != value) return null
        return AppExternalRoute.GrowthReactivation(offerId = parsed.toString())
    }

    /**
     * Only growth reactivation routes carry an entry source; other routes are returned unchanged.
     */
    private fun AppExternalRoute.withReactivationSource(source: ReactivationEntrySource): AppExternalRoute {
        return when (this) {
            is AppExternalRoute.GrowthReactivation -> copy(source = source)
            else -> this
        }
    }

    /**
     * Rebuilt on every call; each environment API host is added only when its URL parses and has a
     * host.
     */
    private fun supportedReferralHosts(): Set<String> {
        return mutableSetOf("exampleapp.example", "www.exampleapp.example").apply {
            extractHost(EltetoEnvironment.TEST_API_BASE_URL)?.let(::add)
            extractHost(EltetoEnvironment.RELEASE_API_BASE_URL)?.let(::add)
        }
    }

    private fun extractHost(url: String): String? {
        return runCatching {
            URI(url).host?.lowercase()
        }.getOrNull()
    }
}
