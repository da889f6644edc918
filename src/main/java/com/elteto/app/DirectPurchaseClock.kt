/*
 * Supplies the current wall-clock time in epoch milliseconds from System.currentTimeMillis.
 */
package com.elteto.app

private object DirectPurchaseClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
