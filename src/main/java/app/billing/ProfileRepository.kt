/*
 * Loads the user profile on the IO dispatcher and turns the server response into a ProfileInfo.
 * Session state is captured first and the request is made. The request is then ended with that
 * state. When a state was captured, the server's traffic and network access are pushed into the
 * task queue, tagged with that snapshot. Fields may arrive at the response root or inside a nested
 * user object. Root values win, and a user object is built when none is sent. The mapped profile
 * goes to the callback dispatcher before it is returned.
 */
package app.billing

import app.main.endRequest
import app.model.AuthoritativeAccessSnapshot
import app.model.NetworkAccess
import app.model.ProfileInfo
import app.model.WelcomeGift
import app.network.dto.ProfileUserDto
import app.network.dto.toSingleEntryMap
import app.network.dto.toTrafficSettings
import app.network.dto.toNetworkAccess
import app.network.dto.toRewardedAdInfo
import app.util.threading.TaskQueue
import app.model.RouteHelper
import app.auth.TaggedWrapper
import app.dispatch.CallbackDispatcher
import app.network.dto.ClientApi
import net.alletec.AppDispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class ProfileRepository(
    private val api: ClientApi,
    private val dispatchers: AppDispatchers,
    private val httpClient: TaskQueue,
    private val session: TaggedWrapper,
    private val callback: CallbackDispatcher,
) {
    suspend fun loadProfile(): ProfileInfo = withContext(dispatchers.io) {
        // The state taken before the call is later passed as capturedAt, tying the applied access
        // data to the moment the request started.
        val snapshot = session.getUserState()
        val body = api.getUserProfile()
        session.endRequest(snapshot)
        // With no snapshot, no access data is applied, but the profile is still mapped and
        // returned.
        if (snapshot != null) {
            // Missing network access falls back to a default NetworkAccess, while missing traffic
            // state stays null.
            httpClient.applyAccessSnapshot(
                authoritativeAccessSnapshot = AuthoritativeAccessSnapshot(
                    trafficSettings = body.trafficState?.toTrafficSettings(),
                    networkAccess = body.networkAccess?.toNetworkAccess() ?: NetworkAccess()
                ),
                capturedAt = snapshot
            )
        }
        // Fallback when no nested user is sent: id, email and status become empty strings, and the
        // remaining fields take the constructor defaults.
        val u = body.user ?: ProfileUserDto(
            id = body.userId.orEmpty(),
            email = body.email.orEmpty(),
            status = body.status.orEmpty(),
            plan = body.plan,
        )
        // The root flag is used first, then the user's flag, else false.
        val activePromo = body.hasActivePromo ?: u.hasActivePromo ?: false
        // The plan name falls back to "Free" when neither level names one. The raw access source
        // is trimmed and lowercased, so " Trial " becomes "trial" and a blank value becomes null.
        // isLifetime is true only for a non-string primitive reading exactly true, looked up at
        // the session root before its user object. A string "true" gives false.
        val mapped = ProfileInfo(
            id = u.id,
            email = u.email,
            status = u.status,
            emailVerified = u.emailVerified,
            plan = body.plan?.name ?: u.plan?.name ?: "Free",
            trafficUsed = u.trafficUsed,
            trafficLimit = u.trafficLimit,
            isGuest = u.isGuest,
            trafficState = body.trafficState?.toTrafficSettings(),
            rewardedAd = u.rewardedAd?.toRewardedAdInfo(),
            hasActivePromo = activePromo,
            promoExpiresAt = body.promoExpiresAt ?: u.promoExpiresAt,
            premiumAccessSource = RouteHelper.parseSubscriptionKind(body.premiumAccessSource ?: u.premiumAccessSource),
            planExpiresAt = body.planExpiresAt ?: u.planExpiresAt,
            premiumAccessSourceRaw = (body.premiumAccessSource ?: u.premiumAccessSource)?.trim()?.lowercase()?.takeIf(String::isNotEmpty),
            premiumPaidProvider = body.premiumPaidProvider ?: u.premiumPaidProvider,
            // String values are read from the session root when a paid provider is reported, else from its nested "user" object
            billingSignals = (
                if (body.premiumPaidProvider != null) {
                    // The whole root session object is used, and non-string values are dropped by
                    // the mapping below.
                    body.session
                } else {
                    // A missing or non-object user entry gives null, leaving only the two
                    // single-entry maps. Those are added last, so their keys replace same-named
                    // ones.
                    body.session?.get("user") as? JsonObject
                }
            )
                ?.mapNotNull { (key, value) ->
                    (value as? JsonPrimitive)?.takeIf { it.isString }?.content?.let { key to it }
                }
                ?.toMap()
                .orEmpty() +
                body.session.toSingleEntryMap("stripe_card_subscription_status") +
                body.session.toSingleEntryMap("direct_checkout_email_bind_status"),
            welcomeGift = (body.welcomeGift ?: u.welcomeGift)?.let { gift ->
                val campaignId = gift.campaignId?.trim()?.takeIf(String::isNotEmpty)
                // Zero or negative days discard the gift, as does a blank campaign id. For
                // example, days = 0 yields a null welcomeGift.
                val days = gift.days?.takeIf { it > 0 }
                if (campaignId == null || days == null) {
                    null
                } else {
                    // Blank grant and expiry strings are stored as null.
                    WelcomeGift(
                        days = days,
                        campaignId = campaignId,
                        grantedAt = gift.grantedAt?.trim()?.takeIf(String::isNotEmpty),
                        expiresAt = gift.expiresAt?.trim()?.takeIf(String::isNotEmpty),
                    )
                }
            },
            isLifetime = ((body.session?.get("is_lifetime") ?: (body.session?.get("user") as? JsonObject)?.get("is_lifetime"))
                as? JsonPrimitive)
                ?.takeIf { !it.isString }
                ?.content
                ?.toBooleanStrictOrNull() == true,
        )
        // Failures thrown by the callback are swallowed, so a throwing listener cannot stop the
        // profile from being returned.
        runCatching { callback.invoke(mapped) }
        return@withContext mapped
    }
}
