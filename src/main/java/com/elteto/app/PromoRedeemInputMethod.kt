/*
 * Lists the ways a promo code can be entered: typed by hand or scanned.
 */
package com.elteto.app

enum class PromoRedeemInputMethod {
    MANUAL,
    SCAN
}
