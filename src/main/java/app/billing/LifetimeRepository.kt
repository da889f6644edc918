/*
 * Reads the plan list from PurchaseApi into a lifetime-plan catalog and a flat list of crypto
 * options, starts card or crypto checkouts, and looks up invoice status. fetchLifetimePlan and
 * fetchCryptoOptions each make their own fetchPlans call, and no state is shared between methods.
 * Each checkout or status failure is first passed through toRetryableError, and the result is then
 * matched against API error codes and HTTP status codes to pick a state. Coroutine cancellation is
 * rethrown rather than mapped.
 */
package app.billing

import app.network.dto.CryptoInvoiceRequestDto
import app.network.dto.DirectCheckoutSessionRequestDto
import app.network.dto.ApiErrorException
import app.network.dto.PurchaseApi
import app.network.dto.toRetryableError
import app.main.JsonFieldReader
import app.main.JsonHelpers
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * tokenProvider is called again on every card checkout request, so each request sends the token
 * current at that moment.
 */
class LifetimeRepository(
    private val api: PurchaseApi,
    private val tokenProvider: () -> String,
) {
    /**
     * Loads the plan list and picks the first row where `billing_period == "lifetime"` AND
     * `is_lifetime == true` that has an id and a `card_lifetime` checkout option with an amount.
     * The lifetime plan is null when no row qualifies.
     *
     * Also collects the ids of the non-lifetime plans that offer Stripe checkout options.
     */
    suspend fun fetchLifetimePlan(): LifetimePlanCatalog {
        val root = api.fetchPlans(excludeCatchingUp = true)
        // A missing or non-array "plans" gives an empty list, which yields a null lifetime plan
        // and no checkout ids. Entries that are not objects are skipped.
        val plans = (root["plans"] as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
        val lifetimePlan = plans.firstNotNullOfOrNull { lifetimeRow ->
            val period = JsonHelpers.string(lifetimeRow, "billing_period")
            val isLifetime = (lifetimeRow["is_lifetime"] as? JsonPrimitive)?.booleanOrNull == true
            // A row that passes this check but fails a later one makes firstNotNullOfOrNull go on
            // to the next row, so a later lifetime row can still be chosen.
            if (period?.lowercase() != "lifetime" || !isLifetime) return@firstNotNullOfOrNull null

            val planId = JsonHelpers.string(lifetimeRow, "id") ?: return@firstNotNullOfOrNull null
            // Only the first option whose checkout_variant is exactly "card_lifetime" is used. If
            // none exists, the row is rejected.
            val cardVariant = (lifetimeRow["stripe_checkout_options"] as? JsonArray).orEmpty()
                .firstNotNullOfOrNull { entry ->
                    val obj = entry as? JsonObject ?: return@firstNotNullOfOrNull null
                    if (JsonHelpers.string(obj, "checkout_variant") == "card_lifetime") obj else null
                } ?: return@firstNotNullOfOrNull null
            // The amount must be an integer. A value such as 9.99 gives null and rejects the row.
            val unitAmountCents = (cardVariant["unit_amount"] as? JsonPrimitive)?.longOrNull
                ?: return@firstNotNullOfOrNull null
            // Translations that are blank after trimming are dropped, so {"de":"  ","fr":"Vie"}
            // becomes {"fr":"Vie"}.
            val nameI18n = (lifetimeRow["name_i18n"] as? JsonObject).orEmpty()
                .mapNotNull { (k, v) ->
                    val s = (v as? JsonPrimitive)?.contentOrNull?.trim()
                    if (s.isNullOrEmpty()) null else k to s
                }.toMap()

            // Defaults apply when fields are absent: the name falls back to "Lifetime" and the
            // currency to upper-case "USD". The annual-equivalent value stays as text, with the
            // literal text "null" treated as absent. A terms URL is kept only if it starts with
            // https.
            LifetimePlan(
                planId = planId,
                name = JsonHelpers.string(lifetimeRow, "name") ?: "Lifetime",
                nameI18n = nameI18n,
                unitAmount = unitAmountCents,
                currency = JsonHelpers.string(cardVariant, "currency") ?: "USD",
                deviceLimit = (lifetimeRow["device_limit"] as? JsonPrimitive)?.longOrNull?.toInt(),
                annualEquivalentYears = (lifetimeRow["annual_equivalent_years"] as? JsonPrimitive)
                    ?.contentOrNull
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() && it != "null" },
                termsUrl = JsonHelpers.string(lifetimeRow, "terms_url")?.takeIf { it.startsWith("https://") },
            )
        }

        // A row is excluded when either lifetime marker is set, while the lifetime pick needs
        // both. So a row with billing_period "lifetime" but is_lifetime false ends up in neither
        // result.
        val checkoutPlanIds = plans
            .filter { row ->
                JsonHelpers.string(row, "billing_period")?.lowercase() != "lifetime" &&
                    (row["is_lifetime"] as? JsonPrimitive)?.booleanOrNull != true
            }
            .filter { row -> (row["stripe_checkout_options"] as? JsonArray).orEmpty().isNotEmpty() }
            .mapNotNull { row -> JsonHelpers.string(row, "id") }
        return LifetimePlanCatalog(checkoutPlanIds, lifetimePlan)
    }

    /**
     * Reads every plan's `crypto_options`. An option without its own `plan_id` falls back
     * to the id of the plan it belongs to.
     */
    suspend fun fetchCryptoOptions(): List<CryptoPlanOption> {
        val root = api.fetchPlans(excludeCatchingUp = true)
        // A missing or non-array "plans" returns an empty list.
        val plans = root["plans"] as? JsonArray ?: return emptyList()
        return plans.flatMap { plan ->
            val obj = plan as? JsonObject ?: return@flatMap emptyList()
            val planId = JsonFieldReader.string(obj, "id")
            (obj["crypto_options"] as? JsonArray).orEmpty().mapNotNull { entry ->
                val option = entry as? JsonObject ?: return@mapNotNull null
                val cryptoVariant = JsonFieldReader.string(option, "crypto_variant") ?: return@mapNotNull null
                val unitAmount = (option["unit_amount"] as? JsonPrimitive)?.longOrNull ?: return@mapNotNull null
                // An option's own plan_id wins over its parent's id. When neither is present, the
                // option is dropped.
                val optionPlanId = JsonFieldReader.string(option, "plan_id") ?: planId ?: return@mapNotNull null
                CryptoPlanOption(
                    cryptoVariant,
                    optionPlanId,
                    (option["duration_days"] as? JsonPrimitive)?.longOrNull?.toInt() ?: 0,
                    unitAmount,
                    JsonFieldReader.string(option, "currency") ?: "usd",
                    (option["available"] as? JsonPrimitive)?.booleanOrNull ?: true,
                    JsonFieldReader.string(option, "unavailable_reason"),
                    (option["min_usd"] as? JsonPrimitive)?.contentOrNull,
                    (option["accepted_currencies"] as? JsonArray).orEmpty().mapNotNull { currency ->
                        (currency as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
                    },
                )
            }
        }
    }

    suspend fun fetchCardLifetimeUrl(plan: LifetimePlan): LifetimeCardCheckoutState {
        return try {
            // The token is trimmed before it is sent as the authorization value.
            val token = tokenProvider().trim()
            val response = api.createCardSession(
                authorization = token,
                body = DirectCheckoutSessionRequestDto(
                    planLookupKey = plan.planId,
                    checkoutVariant = "card_lifetime",
                ),
            )
            // A blank URL becomes null. Any URL that is not https leads to Failed.
            val url = response.url?.trim().orEmpty().ifEmpty { null }
            if (url != null && url.startsWith("https://")) {
                LifetimeCardCheckoutState.Ready(url)
            } else {
                LifetimeCardCheckoutState.Failed
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that coroutine cancellation still propagates instead of
            // turning into a Failed state.
            throw error
        } catch (throwable: Throwable) {
            // Error codes are trimmed and compared case-insensitively, and they are checked before
            // status codes. For example, a 403 carrying LIFETIME_SOLD_OUT yields SoldOut, not
            // Forbidden.
            val routing = toRetryableError(throwable)
            val apiError = routing as? ApiErrorException
            return when {
                apiError?.errorCode?.trim()?.uppercase() == "LIFETIME_ALREADY_ACTIVE" -> LifetimeCardCheckoutState.AlreadyActive
                apiError?.errorCode?.trim()?.uppercase() == "LIFETIME_SOLD_OUT" -> LifetimeCardCheckoutState.SoldOut
                apiError?.statusCode == 403 -> LifetimeCardCheckoutState.Forbidden
                apiError?.statusCode == 429 -> LifetimeCardCheckoutState.RateLimited
                // Here the whole trimmed, lower-cased message must equal the text, whereas the
                // crypto path only needs the message to contain it.
                apiError?.statusCode == 400 && apiError.message?.trim()?.lowercase() == "unsupported checkout_variant" ->
                    LifetimeCardCheckoutState.UnsupportedVariant
                // Network is reported only when the routed error is not an ApiErrorException and
                // is an IOException.
                apiError == null && routing is IOException -> LifetimeCardCheckoutState.Network
                else -> LifetimeCardCheckoutState.Failed
            }
        }
    }

    suspend fun createCryptoCheckout(option: CryptoOption): LifetimeCheckoutState {
        return try {
            // The idempotency key comes from the caller's CryptoOption and is sent unchanged.
            val invoice = api.createCryptoInvoice(
                idempotencyKey = option.idempotencyKey,
                body = CryptoInvoiceRequestDto(
                    planLookupKey = option.option.planLookupKey,
                    cryptoVariant = option.option.cryptoVariant,
                ),
            )
            val invoiceId = invoice.invoiceId?.trim().orEmpty()
            val payUrl = invoice.payUrl?.trim().orEmpty()
            // A Redirect needs both a non-blank invoice id and an https pay URL. Missing either
            // one gives Failed.
            if (invoiceId.isEmpty() || !payUrl.startsWith("https://")) {
                LifetimeCheckoutState.Failed
            } else {
                LifetimeCheckoutState.Redirect(invoiceId = invoiceId, payUrl = payUrl)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (throwable: Throwable) {
            val routing = toRetryableError(throwable)
            val apiError = routing as? ApiErrorException
            val errorCode = apiError?.errorCode?.trim()?.uppercase()
            return when {
                errorCode == "LIFETIME_ALREADY_ACTIVE" -> LifetimeCheckoutState.AlreadyActive
                errorCode == "LIFETIME_SOLD_OUT" -> LifetimeCheckoutState.SoldOut
                errorCode == "CRYPTO_PAYMENT_OVERLAP" -> LifetimeCheckoutState.PaymentOverlap
                // Branch order matters here. A 409 carrying CRYPTO_AMOUNT_BELOW_MINIMUM maps to
                // PaymentOverlap, because this check runs before the minimum-amount check.
                apiError?.statusCode == 409 -> LifetimeCheckoutState.PaymentOverlap
                errorCode == "CRYPTO_AMOUNT_BELOW_MINIMUM" -> LifetimeCheckoutState.AmountBelowMinimum
                apiError?.statusCode == 400 && apiError.message?.contains("unsupported crypto_variant", ignoreCase = true) == true -> LifetimeCheckoutState.UnsupportedVariant
                // 501 is matched before the general 5xx branch, so it yields NotSupported rather
                // than ServerError.
                apiError?.statusCode == 501 -> LifetimeCheckoutState.NotSupported
                apiError?.statusCode == 403 -> LifetimeCheckoutState.Forbidden
                apiError?.statusCode == 429 -> LifetimeCheckoutState.RateLimited
                // Every other status of 500 or above, such as 502 or 503, maps to ServerError.
                apiError?.statusCode?.let { it >= 500 } == true -> LifetimeCheckoutState.ServerError
                apiError == null && routing is IOException -> LifetimeCheckoutState.Network
                else -> LifetimeCheckoutState.Failed
            }
        }
    }

    suspend fun fetchSubscriptionStatus(invoiceId: String): DirectOutcome? {
        return try {
            DirectOutcome.parseStatus(api.fetchStatus(invoiceId).status)
        } catch (error: CancellationException) {
            throw error
        } catch (throwable: Throwable) {
            val routing = toRetryableError(throwable)
            // Only a 404 becomes NOT_FOUND. Every other failure, network errors included, returns
            // null.
            if (routing is ApiErrorException && routing.statusCode == 404) DirectOutcome.NOT_FOUND else null
        }
    }
}
