/*
 * Enumerates six plural categories, from ZERO through OTHER, in declared order.
 */
package com.elteto.app

internal enum class PluralCategory {
    ZERO,
    ONE,
    TWO,
    FEW,
    MANY,
    OTHER
}
