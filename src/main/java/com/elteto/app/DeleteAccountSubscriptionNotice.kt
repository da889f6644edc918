package com.elteto.app

/**
 * Distinguishes subscriptions billed through Google Play from those paid directly by card.
 */
enum class DeleteAccountSubscriptionNotice {
    GOOGLE_PLAY,
    DIRECT_CARD,
}
