/*
 * Turns an external string into an AppExternalRoute, or null when nothing matches. parse tries a
 * checkout-return URI first, then a growth-reactivation URI, and then a referral link on an
 * allowed web host. parseDeepLink passes the payload values found under KNOWN_KEYS to parse and
 * keeps the first route that results. It also re-tags a growth route so its source is FCM. URI
 * syntax errors are caught with runCatching and give null instead of throwing.
 */
package app.session2

import app.network.dto.normalizeReferralCode
import java.net.URI
import java.util.Locale
import java.util.UUID

/**
 * Parses externally supplied routes and URI strings.
 *
 * Invalid and non-whitelisted external input returns null
 */
internal object ExternalRouteParser {

    /** Lower-cased host of [url], or null when it has none or does not parse. */
    fun parseHost(url: String): String? =
        runCatching { URI(url).host?.lowercase(Locale.ROOT) }.getOrNull()

    internal fun parse(raw: String?): AppExternalRoute? {
        if (raw.isNullOrBlank()) return null
        // The URI constructor throws URISyntaxException on malformed input, so a string such as "a
        // b" gives null here.
        val uri = runCatching { URI(raw) }.getOrNull() ?: return null
        // The custom-scheme forms are checked before the host whitelist because their hosts,
        // "checkout" and "growth", are not in allowedHosts and would be rejected there.
        val checkoutReturn = parseCheckoutReturn(uri)
        if (checkoutReturn != null) return checkoutReturn
        val growthReactivation = parseGrowthReactivation(uri)
        if (growthReactivation != null) return growthReactivation

        val host = uri.host?.lowercase(Locale.ROOT) ?: return null
        // Blank segments are dropped, so the path "/r//ABC/" gives ["r", "ABC"].
        val pathSegments = uri.path
            ?.split('/')
            ?.filter { it.isNotBlank() }
            .orEmpty()
        val allowedHosts = mutableSetOf<String>().apply {
            add("exampleapp.example")
            add("www.exampleapp.example")
            addAll(parseHost("")?.let(::setOf).orEmpty())
            addAll(parseHost("https://apivv2.exampleapp.example")?.let(::setOf).orEmpty())
        }
        if (host !in allowedHosts || pathSegments.size < 2) return null

        // The first segment is matched case-insensitively, so "/R/abc" is treated like "/r/abc".
        // If normalizeReferralCode returns null, the route is null.
        return when (pathSegments.first().lowercase(Locale.ROOT)) {
            "r" -> pathSegments.getOrNull(1)
                ?.let(::normalizeReferralCode)
                ?.let(::ReferralCode)

            else -> null
        }
    }

    /** Reads the data fields used by deep-link payloads. */
    fun parseDeepLink(data: Map<String, String>): AppExternalRoute? =
        KNOWN_KEYS
            .mapNotNull(data::get)
            .firstNotNullOfOrNull(::parse)
            ?.let { route ->
                when (route) {
                    is GrowthReactivation -> GrowthReactivation(
                        offerId = route.offerId,
                        source = EntrySource.FCM
                    )

                    else -> route
                }
            }

    private fun parseCheckoutReturn(uri: URI): CheckoutReturn? {
        // Scheme and host are compared ignoring case, but the path must equal "/return" exactly.
        // Any user info, explicit port or fragment rejects the URI.
        if (!uri.scheme.equals(CHECKOUT_SCHEME, ignoreCase = true) ||
            !uri.host.equals(CHECKOUT_HOST, ignoreCase = true) ||
            uri.path != CHECKOUT_RETURN_PATH ||
            uri.rawUserInfo != null ||
            uri.port != -1 ||
            uri.rawFragment != null
        ) {
            return null
        }

        val rawQuery = uri.rawQuery ?: return null
        // The query must be a single parameter. "result=x" passes, while "result=x&y=1" or
        // "foo=1&result=x" returns null.
        if (!rawQuery.startsWith(CHECKOUT_RESULT_PREFIX) ||
            rawQuery.indexOf('&', startIndex = CHECKOUT_RESULT_PREFIX.length) >= 0
        ) {
            return null
        }

        // The value is taken from the raw query, so it is compared to analyticsName without
        // percent-decoding. An unknown value gives null.
        val result = rawQuery.substringAfter(CHECKOUT_RESULT_PREFIX)
        return BillingCheckoutResult.entries
            .firstOrNull { it.analyticsName == result }
            ?.let(::CheckoutReturn)
    }

    private fun parseGrowthReactivation(uri: URI): GrowthReactivation? {
        if (!uri.scheme.equals(GROWTH_SCHEME, ignoreCase = true) ||
            !uri.host.equals(GROWTH_HOST, ignoreCase = true) ||
            uri.path != GROWTH_REACTIVATION_PATH ||
            uri.rawUserInfo != null ||
            uri.port != -1 ||
            uri.rawFragment != null
        ) {
            return null
        }

        val rawQuery = uri.rawQuery ?: return null
        if (!rawQuery.startsWith(GROWTH_OFFER_ID_PREFIX) ||
            rawQuery.indexOf('&', startIndex = GROWTH_OFFER_ID_PREFIX.length) >= 0
        ) {
            return null
        }

        val rawOfferId = rawQuery.substringAfter(GROWTH_OFFER_ID_PREFIX).takeIf(String::isNotBlank)
            ?: return null
        // UUID.fromString accepts some non-canonical forms, and toString always prints lowercase
        // hex.
        val normalizedOfferId = runCatching { UUID.fromString(rawOfferId).toString() }
            .getOrNull()
            ?: return null
        // This round-trip check accepts only the canonical lowercase form. An offer_id written in
        // uppercase hex is rejected even though it parses.
        if (normalizedOfferId != rawOfferId) return null

        return GrowthReactivation(
            offerId = normalizedOfferId,
            source = EntrySource.EMAIL_DEEP_LINK
        )
    }

    private const val CHECKOUT_SCHEME = "exampleapp"
    private const val CHECKOUT_HOST = "checkout"
    private const val CHECKOUT_RETURN_PATH = "/return"
    private const val CHECKOUT_RESULT_PREFIX = "result="
    private const val GROWTH_SCHEME = "exampleapp"
    private const val GROWTH_HOST = "growth"
    private const val GROWTH_REACTIVATION_PATH = "/reactivation"
    private const val GROWTH_OFFER_ID_PREFIX = "offer_id="
    /**
     * setOf keeps insertion order, so parseDeepLink checks "cta_deeplink" first and "url" last. An
     * earlier key that yields a route wins over later ones.
     */
    val KNOWN_KEYS = setOf("cta_deeplink", "deeplink", "deep_link", "cta_url", "url")
}
