/*
 * The two outcomes of acknowledging a welcome gift campaign.
 */
package com.elteto.core.data

enum class WelcomeGiftAckResult {
    HANDLED,
    RETRY_LATER,
}
