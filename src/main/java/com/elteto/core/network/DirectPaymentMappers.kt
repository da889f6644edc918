/*
 * Turns direct-checkout network responses into domain models, dropping any plan or option that
 * fails validation instead of failing the whole list. A plan survives only with a non-blank id.
 * Each of its checkout options must name a variant the plan lists and pass checks on amount,
 * currency, interval and count. Session responses are normalized into non-null trimmed strings.
 */
package com.elteto.core.network

import com.elteto.core.model.ALIPAY_30_DAY
import com.elteto.core.model.CARD_SUBSCRIPTION
import com.elteto.core.model.DirectCheckoutOption
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.DirectCheckoutSession
import com.elteto.core.model.DirectCheckoutVariant
import com.elteto.core.model.formatMinorCurrencyAmount
import com.elteto.core.model.fromWireValue
import java.util.Locale

fun DirectPlanListResponseDto.toDirectCheckoutPlans(): List<DirectCheckoutPlan> =
    plans.mapNotNull { plan ->
        val planId = plan.id.orEmpty().trim().takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        val variants =
            plan.stripeCheckoutVariants
                .mapNotNull { DirectCheckoutVariant.fromWireValue(it) }
                .toSet()
        // After filtering, distinctBy keeps only the first valid option for each variant, so a
        // later duplicate is discarded.
        val options =
            plan.stripeCheckoutOptions
                .mapNotNull { option ->
                    val variant = DirectCheckoutVariant.fromWireValue(option.checkoutVariant) ?: return@mapNotNull null
                    // A well-formed option is still dropped when the plan's variant list does not
                    // include its variant.
                    if (variant !in variants) return@mapNotNull null
                    // Zero is accepted as an amount; only negative or missing amounts drop the
                    // option.
                    val unitAmount = option.unitAmount?.takeIf { it >= 0L } ?: return@mapNotNull null
                    // For example, " usd " becomes "USD" and passes, while "US" or "EURO" fail the
                    // length check and drop the option.
                    val currency = option.currency?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.length == 3 } ?: return@mapNotNull null
                    val billingInterval = option.billingInterval?.trim()?.lowercase(Locale.ROOT)?.takeIf { it == "month" || it == "one_time" } ?: return@mapNotNull null
                    val intervalCount = option.intervalCount?.takeIf { it > 0 } ?: return@mapNotNull null
                    // Each variant only accepts its matching billing interval.
                    val expectedForCard = variant == DirectCheckoutVariant.CARD_SUBSCRIPTION && billingInterval == "month"
                    val expectedForAlipay = variant == DirectCheckoutVariant.ALIPAY_30_DAY && billingInterval == "one_time"
                    // For example, CARD_SUBSCRIPTION with "one_time" fails both checks and is
                    // dropped.
                    if (!expectedForCard && !expectedForAlipay) return@mapNotNull null
                    // The option is also dropped when formatMinorCurrencyAmount returns null for
                    // the amount and currency.
                    DirectCheckoutOption(
                        variant = variant,
                        unitAmount = unitAmount,
                        currency = currency,
                        billingInterval = billingInterval,
                        intervalCount = intervalCount,
                        displayAmount = formatMinorCurrencyAmount(unitAmount, currency) ?: return@mapNotNull null,
                    )
                }.distinctBy { it.variant }

        // A blank name falls back to "Premium". durationDays takes precedence over duration, and
        // the result is null if both are missing.
        DirectCheckoutPlan(
            id = planId,
            name = plan.name.trim().ifEmpty { "Premium" },
            durationDays = plan.durationDays ?: plan.duration,
            options = options,
            description = plan.description.orEmpty(),
            nameI18n = plan.nameI18n,
            descriptionI18n = plan.descriptionI18n,
            features = plan.features,
        )
    }

/**
 * Missing fields become empty strings, and status is lowercased so callers can compare it
 * case-insensitively.
 */
fun DirectCheckoutSessionResponseDto.toDomain(): DirectCheckoutSession {
    return DirectCheckoutSession(
        url = url.orEmpty().trim(),
        sessionId = sessionId.orEmpty().trim(),
        status = status.orEmpty().trim().lowercase(Locale.ROOT),
    )
}
