package com.elteto.app

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads the flag on every call, so later updates to it are seen.
 */
private class AtomicFlagReader(private val flag: AtomicBoolean) : Function0<Boolean> { override fun invoke(): Boolean = flag.get() }
