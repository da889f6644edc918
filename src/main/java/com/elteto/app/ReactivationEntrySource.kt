/*
 * Lists the four entry sources a reactivation event can carry.
 */
package com.elteto.app

enum class ReactivationEntrySource {
    IN_APP_MESSAGE,
    FCM,
    EMAIL_DEEP_LINK,
    ACCOUNT_CARD,
}
