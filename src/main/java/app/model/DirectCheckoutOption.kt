package app.model

/**
 * A direct checkout option with its price and billing interval.
 */
public data class DirectCheckoutOption(
        public val variant: CheckoutVariant,
        public val unitAmount: Long,
        public val currency: String,
        public val billingInterval: String,
        public val intervalCount: Int,
        public val displayAmount: String,
)
