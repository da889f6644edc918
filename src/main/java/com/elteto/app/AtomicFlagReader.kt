/*
 * Exposes the current value of a shared atomic flag as a no-argument function.
 */
package com.elteto.app

import java.util.concurrent.atomic.AtomicBoolean

internal class AtomicFlagReader(private val flag: AtomicBoolean) : () -> Boolean {
    override fun invoke(): Boolean = flag.get()
}
