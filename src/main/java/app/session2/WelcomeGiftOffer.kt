/*
 * Pairs a principal with a welcome gift, keyed as principal|campaignId.
 */
package app.session2

import app.model.WelcomeGift

private data class WelcomeGiftOffer(
        val principal: String,
        val gift: WelcomeGift
    ) {
        fun cacheKey(): String = "$principal|${gift.campaignId}"
    }
