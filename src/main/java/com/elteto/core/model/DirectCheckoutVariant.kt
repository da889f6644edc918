/*
 * Wraps a checkout variant's wire string, with an empty companion for extension constants.
 */
package com.elteto.core.model

@JvmInline
value class DirectCheckoutVariant(val wireValue: String) {
    companion object
}
