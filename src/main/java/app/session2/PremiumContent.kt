/*
 * Renders Jetpack Compose screens for buying and unlocking premium access: a crypto paywall with
 * per-option purchase buttons, a lifetime-plan offer, a server list row, and a promo-code
 * redemption screen. None of the composables hold their own state. Each reads a state object or
 * plain values passed by the caller and forwards clicks through callback lambdas, so the caller
 * owns every transition such as starting a payment, retrying or submitting a code. The two
 * purchase views share formatPrice for amounts in minor units, and they pick user-facing text
 * through localized(language, …) with five positional translations. The redemption screen uses
 * localizedText instead, with no language argument.
 */
package app.session2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.billing.CryptoOption
import app.billing.LifetimePlan
import app.components.ActionButton
import app.components.AppCard
import app.components.ChevronRight
import app.components.ExpiryBanner
import app.components.PrimaryButton
import app.components.RedeemMessageSection
import app.components.RedemptionHistorySection
import app.promo.normalizePromoCode
import app.theme.AppColors
import app.ui.BulletText
import app.ui.Formatter
import app.ui.StatChip
import app.ui.clipShape
import app.ui.gradientBackground
import app.ui.outlineBorder
import app.ui.premiumGradient
import java.math.BigDecimal

/**
 * Shows the crypto purchase options when the billing state allows a paywall, followed by
 * independent status blocks for processing, notice message and error. Each block appears only when
 * its input is set, so several can be visible at once. Clicking an option only invokes callback
 * with that option; the caller starts the payment and is expected to set state.processing, which
 * disables every button here.
 */
@Composable
fun PremiumContent(
    state: BillingState,
    language: AppContext,
    message: String?,
    error: String?,
    callback: (CryptoOption) -> Unit,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Read once, so the option buttons, the Processing line and the Retry button all agree on
        // the same value within one composition.
        val processing = state.processing

        // When this returns false, no option buttons or currency intro are drawn, but the
        // processing, message and error blocks below still render.
        if (state.canShowPaywall()) {
            val options = state.options
            // Distinct tickers (case-insensitive), in first-seen order
            val currencies = options.flatMap { it.acceptedCurrencies }
                .distinctBy { it.lowercase() }
                .map { currencyLabel(it, language) }
            // The five-slot call with "y" in the third position acts as a flag for whichever
            // language localized maps to that slot; that language gets a different list separator,
            // while every other language uses a comma and space.
            val listSeparator = if (localized(language, "n", "n", "y", "n", "n") == "y") "\u3001" else ", "
            // For options accepting ["BTC", "usdttrc20"] and ["btc"], the distinct list keeps the
            // first spelling, giving "BTC" and "usdttrc20", which render as "BTC, USDT (TRC20)".
            // With no options the joined string is empty, but the sentence is still shown.
            val pairList = currencies.joinToString(listSeparator)
            Text(
                text = localized(
                    language,
                    "Pay with ${pairList} on the provider's hosted payment page in your browser.",
                    "\u0627\u062f\u0641\u0639 \u0628\u0627\u0633\u062a\u062e\u062f\u0627\u0645 ${pairList} \u0639\u0628\u0631 \u0635\u0641\u062d\u0629 \u0627\u0644\u062f\u0641\u0639 \u0627\u0644\u0645\u0633\u062a\u0636\u0627\u0641\u0629 \u0644\u062f\u0649 \u0645\u0632\u0648\u062f \u0627\u0644\u062e\u062f\u0645\u0629 \u0641\u064a \u0627\u0644\u0645\u062a\u0635\u0641\u062d.",
                    "\u652f\u6301 ${pairList}\uff0c\u5728\u6d4f\u89c8\u5668\u6253\u5f00\u7684\u670d\u52a1\u5546\u6258\u7ba1\u4ed8\u6b3e\u9875\u5b8c\u6210\u4ed8\u6b3e",
                    "\u0628\u0627 ${pairList} \u062f\u0631 \u0635\u0641\u062d\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u0645\u06cc\u0632\u0628\u0627\u0646\u06cc\u200c\u0634\u062f\u0647 \u0627\u0631\u0627\u0626\u0647\u200c\u062f\u0647\u0646\u062f\u0647 \u062f\u0631 \u0645\u0631\u0648\u0631\u06af\u0631 \u067e\u0631\u062f\u0627\u062e\u062a \u06a9\u0646\u06cc\u062f.",
                    "Taray\u0131c\u0131da a\u00e7\u0131lan sa\u011flay\u0131c\u0131 \u00f6deme sayfas\u0131nda ${pairList} ile \u00f6deyin.",
                ),
                color = AppColors.TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )

            // Each option always produces a button followed by a caption. The caption is either
            // the reason the option can't be bought or a description of what the purchase grants.
            options.forEach { option ->
                val unavailable =
                    if (option.available) null
                    else if (option.unavailableReason == "below_minimum")
                        // An unavailable option with reason "below_minimum" gets a message built
                        // from its minUsd. Any other reason, including null, falls back to the
                        // generic UNAVAILABLE notice text. For available options this value is
                        // null.
                        Formatter.formatMinimumPaymentMessage(option.minUsd, language)
                    else Formatter.getNoticeMessage(
                        PaymentStatus.UNAVAILABLE,
                        null,
                        language,
                    )

                val days = option.durationDays
                // The variant check comes first, so a "crypto_lifetime" option is labelled
                // lifetime whatever its durationDays is. Only exactly 365 days gets the one-year
                // wording; for example, 30 produces "Crypto · 30 days", and 366 stays in day form.
                val durationLabel = when {
                    option.variant == "crypto_lifetime" -> localized(
                        language,
                        "Crypto \u00b7 Lifetime",
                        "\u0639\u0645\u0644\u0629 \u0645\u0634\u0641\u0631\u0629 \u00b7 \u0645\u062f\u0649 \u0627\u0644\u062d\u064a\u0627\u0629",
                        "\u52a0\u5bc6\u8d27\u5e01 \u00b7 \u7ec8\u8eab",
                        "\u0627\u0631\u0632 \u062f\u06cc\u062c\u06cc\u062a\u0627\u0644 \u00b7 \u0645\u0627\u062f\u0627\u0645\u200c\u0627\u0644\u0639\u0645\u0631",
                        "Kripto \u00b7 \u00d6m\u00fcr boyu",
                    )
                    days == 365 -> localized(
                        language,
                        "Crypto \u00b7 1 year",
                        "\u0639\u0645\u0644\u0629 \u0645\u0634\u0641\u0631\u0629 \u00b7 \u0633\u0646\u0629",
                        "\u52a0\u5bc6\u8d27\u5e01 \u00b7 \u5e74\u4ed8",
                        "\u0627\u0631\u0632 \u062f\u06cc\u062c\u06cc\u062a\u0627\u0644 \u00b7 \u06cc\u06a9 \u0633\u0627\u0644\u0647",
                        "Kripto \u00b7 1 y\u0131l",
                    )
                    else -> localized(
                        language,
                        "Crypto \u00b7 ${days} days",
                        "\u0639\u0645\u0644\u0629 \u0645\u0634\u0641\u0631\u0629 \u00b7 ${days} \u064a\u0648\u0645\u064b\u0627",
                        "\u52a0\u5bc6\u8d27\u5e01 \u00b7 ${days} \u5929",
                        "\u0627\u0631\u0632 \u062f\u06cc\u062c\u06cc\u062a\u0627\u0644 \u00b7 ${days} \u0631\u0648\u0632",
                        "Kripto \u00b7 ${days} g\u00fcn",
                    )
                }

                // unitAmount is converted to Long and treated as minor units; an option with 1999
                // and "usd" ends up labelled, for example, "Crypto · 1 year · US$19.99".
                val price = formatPrice(option.unitAmount.toLong(), option.currency)
                val label = "$durationLabel \u00b7 $price"

                // A button is disabled either because the option itself is unavailable or because
                // any payment is already processing. The test tag is derived from the variant, so
                // each variant needs a distinct value for UI tests to tell the buttons apart.
                PrimaryButton(
                    text = label,
                    onClick = { callback(option) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("elteto.direct.crypto." + option.variant),
                    enabled = option.available && !processing,
                )
                // The elvis applies to the whole if/else, so an unavailability message always
                // replaces the description. Non-lifetime options describe themselves in days even
                // for 365, for example "One-time purchase of 365 days".
                Text(
                    text = unavailable ?: if (option.variant == "crypto_lifetime") {
                        localized(
                            language,
                            "One-time payment, lifetime access (valid for as long as the product exists). No automatic renewal.",
                            "\u062f\u0641\u0639\u0629 \u0648\u0627\u062d\u062f\u0629\u060c \u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0645\u062f\u0649 \u0627\u0644\u062d\u064a\u0627\u0629 (\u0637\u0648\u0627\u0644 \u0641\u062a\u0631\u0629 \u0627\u0633\u062a\u0645\u0631\u0627\u0631 \u0627\u0644\u0645\u0646\u062a\u062c)\u060c \u0628\u062f\u0648\u0646 \u062a\u062c\u062f\u064a\u062f \u062a\u0644\u0642\u0627\u0626\u064a.",
                            "\u4e00\u6b21\u6027\u4ed8\u6b3e\uff0c\u7ec8\u8eab\u4f7f\u7528\uff08\u4ea7\u54c1\u5b58\u7eed\u671f\u95f4\u6709\u6548\uff09\uff0c\u4e0d\u81ea\u52a8\u7eed\u8d39",
                            "\u067e\u0631\u062f\u0627\u062e\u062a \u06cc\u06a9\u200c\u0628\u0627\u0631\u0647\u060c \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0645\u0627\u062f\u0627\u0645\u200c\u0627\u0644\u0639\u0645\u0631 (\u062a\u0627 \u0632\u0645\u0627\u0646\u06cc \u06a9\u0647 \u0645\u062d\u0635\u0648\u0644 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a)\u060c \u0628\u062f\u0648\u0646 \u062a\u0645\u062f\u06cc\u062f \u062e\u0648\u062f\u06a9\u0627\u0631.",
                            "Tek seferlik \u00f6deme, \u00f6m\u00fcr boyu kullan\u0131m (\u00fcr\u00fcn var oldu\u011fu s\u00fcrece ge\u00e7erli). Otomatik yenileme yok.",
                        )
                    } else {
                        localized(
                            language,
                            "One-time purchase of ${days} days. No automatic charge when it ends.",
                            "\u0634\u0631\u0627\u0621 \u0644\u0645\u0631\u0629 \u0648\u0627\u062d\u062f\u0629 \u0644\u0645\u062f\u0629 ${days} \u064a\u0648\u0645\u064b\u0627\u060c \u062f\u0648\u0646 \u062e\u0635\u0645 \u062a\u0644\u0642\u0627\u0626\u064a \u0639\u0646\u062f \u0627\u0644\u0627\u0646\u062a\u0647\u0627\u0621.",
                            "\u4e00\u6b21\u6027\u8d2d\u4e70 ${days} \u5929\uff0c\u5230\u671f\u4e0d\u81ea\u52a8\u6263\u6b3e",
                            "\u062e\u0631\u06cc\u062f \u06cc\u06a9\u200c\u0628\u0627\u0631\u0647 ${days} \u0631\u0648\u0632\u061b \u062f\u0631 \u067e\u0627\u06cc\u0627\u0646 \u0647\u06cc\u0686 \u0628\u0631\u062f\u0627\u0634\u062a \u062e\u0648\u062f\u06a9\u0627\u0631\u06cc \u0627\u0646\u062c\u0627\u0645 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f.",
                            "${days} g\u00fcnl\u00fck tek seferlik sat\u0131n alma. S\u00fcre bitince otomatik \u00f6deme al\u0131nmaz.",
                        )
                    },
                    color = AppColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // Shown in addition to, not instead of, the options, whose buttons are disabled while this
        // flag is set.
        if (processing) {
            Text(
                text = localized(
                    language,
                    "Processing\u2026",
                    "\u062c\u0627\u0631\u064d \u0627\u0644\u0645\u0639\u0627\u0644\u062c\u0629\u2026",
                    "\u5904\u7406\u4e2d\u2026",
                    "\u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634\u2026",
                    "\u0130\u015fleniyor\u2026",
                ),
                color = AppColors.TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The message is passed in already formatted by the caller, and this block only displays
        // it. The test tag lets UI tests locate the notice.
        if (message != null) {
            Text(
                text = message,
                modifier = Modifier.testTag("elteto.direct.crypto.notice"),
                color = AppColors.TextPrimary,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
            )
            // Retry is tied to state.notice rather than to the text of message, so it appears only
            // when a message is present and the notice is UNAVAILABLE. It stays disabled while
            // processing to avoid starting a second attempt.
            if (state.notice == PaymentStatus.UNAVAILABLE) {
                ActionButton(
                    text = localized(
                        language,
                        "Retry",
                        "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629",
                        "\u91cd\u8bd5",
                        "\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647",
                        "Tekrar deneyin",
                    ),
                    onClick = onRetry,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !processing,
                )
            }
        }

        // Errors are shown independently of message, so both can appear together; there is no
        // dismiss control here.
        if (error != null) {
            Text(
                text = error,
                color = AppColors.TextPrimary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Matching ignores case, so "USDTTRC20" and "usdttrc20" both get the friendly label. The TRC20
 * label uses a different bracket style for the language flagged in the third slot. Unknown tickers
 * are returned unchanged, keeping their original casing.
 */
private fun currencyLabel(ticker: String, language: AppContext): String =
    when (ticker.lowercase()) {
        "usdttrc20" ->
            if (localized(language, "n", "n", "y", "n", "n") == "y") "USDT\uff08TRC20\uff09" else "USDT (TRC20)"
        "btc" -> "BTC"
        else -> ticker
    }

// Amount is in minor units (cents)
private fun formatPrice(amount: Long, currency: String): String {
    // movePointLeft(2) on a scale-0 value yields scale 2, so setScale(2) needs no rounding: 1999
    // becomes 19.99, 5 becomes 0.05, and 0 becomes 0.00. toPlainString avoids exponent notation
    // for large amounts.
    val priceStr = BigDecimal.valueOf(amount)
        .movePointLeft(2)
        .setScale(2)
        .toPlainString()
    // Only USD is matched, ignoring case, and gets a prefix symbol, giving "US$19.99". Every other
    // currency code is uppercased and appended, so 500 with "eur" gives "5.00 EUR".
    return if (currency.equals("usd", ignoreCase = true)) {
        "US\$$priceStr"
    } else {
        "$priceStr ${currency.uppercase()}"
    }
}

/**
 * Presents a single lifetime plan with a buy button and supporting bullet points, plus an optional
 * terms link. A null plan renders only the message, if there is one. Buying and opening the terms
 * are both delegated to the callbacks, and the buy button is locked while state.processing is
 * true.
 */
@Composable
fun LifetimeOptions(
    plan: LifetimePlan?,
    language: AppContext,
    onBuy: () -> Unit,
    state: LifetimeState,
    message: String?,
    onGoogleTerms: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (plan != null) {
            // Derives a language code from the same positional localized call, so the five slots
            // map to "en", "ar", "zh", "fa" and "tr" in that order. That code keys into the plan's
            // localized names.
            val code = localized(language, "en", "ar", "zh", "fa", "tr")
            val names = plan.localizedNames
            // The title is found by an exact key first, then by the first entry whose key starts
            // with the code (for example "zh-CN" for "zh", with map iteration order deciding
            // ties), and finally by the plan's default name.
            val title = names[code]
                ?: names.entries.firstOrNull { it.key.startsWith(code) }?.value
                ?: plan.name
            // Uses the same minor-unit formatting as the crypto options, so a unitAmount of 9900
            // in "usd" shows as "US$99.00".
            val price = formatPrice(plan.unitAmount.toLong(), plan.currency)

            // Unlike the crypto buttons, availability is not checked here; only processing
            // disables the button.
            PrimaryButton(
                text = "$title \u00b7 $price",
                onClick = onBuy,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("elteto.direct.lifetime.buy"),
                enabled = !state.processing,
            )
            BulletText(
                localized(
                    language,
                    "One-time payment, lifetime access (valid for as long as the product exists). No automatic renewal.",
                    "\u062f\u0641\u0639\u0629 \u0648\u0627\u062d\u062f\u0629\u060c \u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0645\u062f\u0649 \u0627\u0644\u062d\u064a\u0627\u0629 (\u0637\u0648\u0627\u0644 \u0641\u062a\u0631\u0629 \u0627\u0633\u062a\u0645\u0631\u0627\u0631 \u0627\u0644\u0645\u0646\u062a\u062c)\u060c \u0628\u062f\u0648\u0646 \u062a\u062c\u062f\u064a\u062f \u062a\u0644\u0642\u0627\u0626\u064a.",
                    "\u4e00\u6b21\u6027\u4ed8\u6b3e\uff0c\u7ec8\u8eab\u4f7f\u7528\uff08\u4ea7\u54c1\u5b58\u7eed\u671f\u95f4\u6709\u6548\uff09\uff0c\u4e0d\u81ea\u52a8\u7eed\u8d39",
                    "\u067e\u0631\u062f\u0627\u062e\u062a \u06cc\u06a9\u200c\u0628\u0627\u0631\u0647\u060c \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0645\u0627\u062f\u0627\u0645\u200c\u0627\u0644\u0639\u0645\u0631 (\u062a\u0627 \u0632\u0645\u0627\u0646\u06cc \u06a9\u0647 \u0645\u062d\u0635\u0648\u0644 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a)\u060c \u0628\u062f\u0648\u0646 \u062a\u0645\u062f\u06cc\u062f \u062e\u0648\u062f\u06a9\u0627\u0631.",
                    "Tek seferlik \u00f6deme, \u00f6m\u00fcr boyu kullan\u0131m (\u00fcr\u00fcn var oldu\u011fu s\u00fcrece ge\u00e7erli). Otomatik yenileme yok.",
                ),
            )
            // Copied into a local so the null check smart-casts; the bullet is omitted entirely
            // when the plan has no limit.
            val deviceLimit = plan.deviceLimit
            if (deviceLimit != null) {
                val limit = deviceLimit.toInt()
                BulletText(
                    localized(
                        language,
                        "Up to ${limit} devices",
                        "\u062d\u062a\u0649 ${limit} \u0623\u062c\u0647\u0632\u0629",
                        "\u6700\u591a ${limit} \u53f0\u8bbe\u5907",
                        "\u062d\u062f\u0627\u06a9\u062b\u0631 ${limit} \u062f\u0633\u062a\u06af\u0627\u0647",
                        "En fazla ${limit} cihaz",
                    ),
                )
            }
            // Printed with its own string form, so a fractional value appears with its decimals;
            // no rounding is applied here.
            val years = plan.annualEquivalentYears
            if (years != null) {
                BulletText(
                    localized(
                        language,
                        "About the cost of ${years} years on the annual plan",
                        "\u064a\u0639\u0627\u062f\u0644 \u062a\u0642\u0631\u064a\u0628\u064b\u0627 \u062a\u0643\u0644\u0641\u0629 ${years} \u0633\u0646\u0648\u0627\u062a \u0645\u0646 \u0627\u0644\u062e\u0637\u0629 \u0627\u0644\u0633\u0646\u0648\u064a\u0629",
                        "\u7ea6\u7b49\u4e8e ${years} \u5e74\u5e74\u4ed8\u7684\u8d39\u7528",
                        "\u062a\u0642\u0631\u06cc\u0628\u0627\u064b \u0628\u0631\u0627\u0628\u0631 \u0647\u0632\u06cc\u0646\u0647 ${years} \u0633\u0627\u0644 \u0637\u0631\u062d \u0633\u0627\u0644\u0627\u0646\u0647",
                        "Y\u0131ll\u0131k plan\u0131n yakla\u015f\u0131k ${years} y\u0131ll\u0131k maliyetine e\u015fit",
                    ),
                )
            }
            // Only the presence of termsUrl is checked; the URL itself is not passed to
            // onGoogleTerms, so the callback has to resolve it on its own.
            if (plan.termsUrl != null) {
                Text(
                    text = localized(
                        language,
                        "Lifetime plan terms",
                        "\u0634\u0631\u0648\u0637 \u0627\u0644\u062e\u0637\u0629 \u0645\u062f\u0649 \u0627\u0644\u062d\u064a\u0627\u0629",
                        "\u7ec8\u8eab\u65b9\u6848\u6761\u6b3e",
                        "\u0634\u0631\u0627\u06cc\u0637 \u0637\u0631\u062d \u0645\u0627\u062f\u0627\u0645\u200c\u0627\u0644\u0639\u0645\u0631",
                        "\u00d6m\u00fcr boyu plan ko\u015fullar\u0131",
                    ),
                    modifier = Modifier
                        .clickable(onClick = onGoogleTerms)
                        .testTag("elteto.direct.lifetime.terms"),
                    color = AppColors.TextPrimary,
                    style = MaterialTheme.typography.bodySmall.copy(textDecoration = TextDecoration.Underline),
                )
            }
        }

        // Rendered even when plan is null, so a status or error notice can still reach the user
        // without an offer on screen.
        if (message != null) {
            Text(
                text = message,
                modifier = Modifier.testTag("elteto.direct.lifetime.notice"),
                color = AppColors.TextPrimary,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

/**
 * Lays out one server entry as an icon tile, a title and subtitle, a row of chips, and a trailing
 * chevron. The latency chip is colour-coded from the latency text. All values arrive as
 * preformatted strings, and the row itself handles no clicks.
 */
@Composable
fun ServerRow(
    icon: String,
    title: String,
    subtitle: String,
    latency: String,
    detail: String,
    badge: String,
) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon parameter is drawn as text inside a fixed 40dp rounded tile, so it is expected
        // to be a short glyph such as an emoji.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clipShape(RoundedCornerShape(14.dp))
                .background(AppColors.IconBackground),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = icon,
                color = AppColors.TextPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
        }
        // weight(1f) lets the text column take all the width left over between the icon tile and
        // the chevron.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Text(
                text = title,
                color = AppColors.TextPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = subtitle,
                color = AppColors.TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only an exact "ms" suffix is stripped before parsing, so "45ms" parses to 45,
                // while "45 ms", "45MS" or "n/a" yield null and fall back to the neutral colour.
                val latencyMs = latency.removeSuffix("ms").toIntOrNull()
                StatChip(
                    latency,
                    when {
                        latencyMs == null -> AppColors.TextSecondary
                        latencyMs < 80 -> AppColors.Success
                        latencyMs < 180 -> AppColors.Warning
                        else -> AppColors.Danger
                    },
                )
                StatChip(detail, AppColors.TextSecondary)
                // A 999dp corner radius clips the badge into a full pill whatever its text length;
                // the accent background is tinted at 14% alpha behind accent-coloured text.
                Text(
                    text = badge,
                    modifier = Modifier
                        .clipShape(RoundedCornerShape(999.dp))
                        .background(AppColors.Accent.copy(alpha = 0.14f))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = AppColors.Accent,
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
        // Decorative only, so contentDescription is null and accessibility services skip it.
        Icon(
            imageVector = ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = AppColors.IconTint,
        )
    }
}

/**
 * Entry screen for promo-code redemption, localized across the supported languages.
 */
@Composable
fun RedeemBody(
    state: RedeemState,
    onCodeChange: (String) -> Unit,
    onBackClick: () -> Unit,
    onScanClick: () -> Unit,
    onRedeemClick: () -> Unit,
    onDismissError: () -> Unit,
) {
    // The layout is drawn top to bottom as header, code field, action buttons, progress message,
    // error card, success banner and history. The callbacks only report user intent, and the
    // caller must update RedeemState for any of it to change.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .gradientBackground(premiumGradient())
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = localizedText(
                        "Redeem Code",
                        "\u0627\u0633\u062a\u0631\u062f\u0627\u062f \u0627\u0644\u0631\u0645\u0632",
                        "\u5151\u6362\u7801",
                        "\u0631\u062f\u06cc\u0645 \u06a9\u062f",
                        "Kodu Kullan",
                    ),
                    color = AppColors.TextPrimary,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = localizedText(
                        "Enter a promo code or scan a QR code to unlock Premium access.",
                        "\u0623\u062f\u062e\u0644 \u0631\u0645\u0632\u064b\u0627 \u062a\u0631\u0648\u064a\u062c\u064a\u064b\u0627 \u0623\u0648 \u0627\u0645\u0633\u062d \u0631\u0645\u0632 QR \u0644\u0641\u062a\u062d \u0648\u0635\u0648\u0644 Premium.",
                        "\u8f93\u5165\u5151\u6362\u7801\u6216\u626b\u63cf\u4e8c\u7ef4\u7801\uff0c\u6fc0\u6d3b Premium \u6743\u76ca\u3002",
                        "\u06a9\u062f \u067e\u0631\u0648\u0645\u0648 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646 \u06cc\u0627 QR \u0631\u0627 \u0627\u0633\u06a9\u0646 \u06a9\u0646 \u062a\u0627 \u062f\u0633\u062a\u0631\u0633\u06cc Premium \u0628\u0627\u0632 \u0634\u0648\u062f.",
                        "Premium eri\u015fimini a\u00e7mak i\u00e7in promo kodu girin veya QR taray\u0131n.",
                    ),
                    color = AppColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The close control is a circular Surface with its own onClick, so the whole circle is
            // the touch target rather than just the icon.
            Surface(
                onClick = onBackClick,
                shape = CircleShape,
                color = AppColors.Surface.copy(alpha = 0.52f),
                border = outlineBorder(1, AppColors.Border),
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.padding(8.dp),
                )
            }
        }

        // Every keystroke goes to onCodeChange and the field shows state.code, so the caller must
        // write the new value back into state or typing has no visible effect.
        OutlinedTextField(
            value = state.code,
            onValueChange = onCodeChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Promo code") },
            placeholder = { Text("XXXX-XXXX") },
            singleLine = true,
        )

        // A single flag drives three things: disabling Scan, switching the Redeem label, and
        // choosing the scan progress message below.
        val submitting = state.isSubmitting
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            ActionButton(
                text = localizedText(
                    "Scan QR",
                    "\u0645\u0633\u062d QR",
                    "\u626b\u63cf\u4e8c\u7ef4\u7801",
                    "\u0627\u0633\u06a9\u0646 QR",
                    "QR Tara",
                ),
                onClick = onScanClick,
                modifier = Modifier.weight(1f),
                enabled = !submitting,
            )
            // The label switches to the in-progress wording while submitting, so the user sees
            // activity even though the button is disabled.
            val redeemLabel = if (submitting) {
                localizedText(
                    "Redeeming...",
                    "\u062c\u0627\u0631\u064d \u0627\u0644\u0627\u0633\u062a\u0631\u062f\u0627\u062f...",
                    "\u5151\u6362\u4e2d...",
                    "\u062f\u0631 \u062d\u0627\u0644 \u0631\u062f\u06cc\u0645...",
                    "Kullan\u0131l\u0131yor...",
                )
            } else {
                localizedText(
                    "Redeem",
                    "\u0627\u0633\u062a\u0631\u062f\u0627\u062f",
                    "\u5151\u6362",
                    "\u0631\u062f\u06cc\u0645",
                    "Kullan",
                )
            }
            // Redeem needs three conditions together: no submission in flight, a cooldown of
            // exactly 0, and a code that is non-empty after normalizePromoCode. A non-zero
            // cooldown therefore blocks it even when a valid code is entered.
            PrimaryButton(
                text = redeemLabel,
                onClick = onRedeemClick,
                modifier = Modifier.weight(1f),
                enabled = !submitting && state.cooldownSeconds == 0 && normalizePromoCode(state.code).length > 0,
            )
        }

        // The scan-specific message takes precedence. A manual submission shows no message here,
        // and the loading message is skipped while any submission is running.
        if (submitting && state.source == RedeemSource.SCAN) {
            RedeemMessageSection(
                localizedText(
                    "Code detected",
                    "\u062a\u0645 \u0627\u0643\u062a\u0634\u0627\u0641 \u0627\u0644\u0631\u0645\u0632",
                    "\u5df2\u8bc6\u522b\u5151\u6362\u7801",
                    "\u06a9\u062f \u0634\u0646\u0627\u0633\u0627\u06cc\u06cc \u0634\u062f",
                    "Kod alg\u0131land\u0131",
                ),
                localizedText(
                    "Validating your redemption, please wait...",
                    "\u064a\u062a\u0645 \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0627\u0633\u062a\u0631\u062f\u0627\u062f\u060c \u064a\u0631\u062c\u0649 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631...",
                    "\u6b63\u5728\u9a8c\u8bc1\u5151\u6362\u7ed3\u679c\uff0c\u8bf7\u7a0d\u5019...",
                    "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0639\u062a\u0628\u0627\u0631\u0633\u0646\u062c\u06cc \u0631\u062f\u06cc\u0645\u060c \u0644\u0637\u0641\u0627\u064b \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f...",
                    "Kullan\u0131m do\u011frulan\u0131yor, l\u00fctfen bekleyin...",
                ),
            )
        } else if (state.isLoadingStatus && state.summary == null) {
            // Shown only while no summary has loaded yet, so background refreshes after the first
            // successful load don't replace the content with a loading notice.
            RedeemMessageSection(
                localizedText(
                    "Loading status",
                    "\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u062d\u0627\u0644\u0629",
                    "\u52a0\u8f7d\u72b6\u6001\u4e2d",
                    "\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0648\u0636\u0639\u06cc\u062a",
                    "Durum y\u00fckleniyor",
                ),
                localizedText(
                    "Fetching your latest promo access and summary data.",
                    "\u064a\u062a\u0645 \u062c\u0644\u0628 \u0623\u062d\u062f\u062b \u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0648\u0635\u0648\u0644 \u0627\u0644\u062a\u0631\u0648\u064a\u062c\u064a \u0648\u0627\u0644\u0645\u0644\u062e\u0635.",
                    "\u6b63\u5728\u62c9\u53d6\u6700\u65b0\u4fc3\u9500\u6743\u76ca\u548c\u6458\u8981\u6570\u636e\u3002",
                    "\u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646 \u062f\u0627\u062f\u0647\u200c\u0647\u0627\u06cc \u067e\u0631\u0648\u0645\u0648 \u0648 \u062e\u0644\u0627\u0635\u0647 \u062f\u0631 \u062d\u0627\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0633\u062a.",
                    "En son promo eri\u015fimi ve \u00f6zet verileri al\u0131n\u0131yor.",
                ),
            )
        }

        // Copied to a local so the null check smart-casts. The card stays on screen until the
        // caller clears errorMessage, presumably in response to onDismissError.
        val errorMessage = state.errorMessage
        if (errorMessage != null) {
            AppCard(modifier = Modifier.fillMaxWidth()) {
                MessageSection(errorMessage, state, onDismissError)
            }
        }

        // Error and success are checked independently, so both the error card and the expiry
        // banner can show at once if state carries both.
        val successState = state.successState
        if (successState != null) {
            ExpiryBanner(successState)
        }

        // Rendered unconditionally as the last element, so any empty-history handling lives inside
        // that section.
        RedemptionHistorySection(state)
    }
}
