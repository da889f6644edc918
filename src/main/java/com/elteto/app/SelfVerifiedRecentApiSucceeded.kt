package com.elteto.app

/** Indicates whether a recent API call succeeded within the N2 window. */
internal class SelfVerifiedRecentApiSucceeded(private val container: AppContainer) : () -> Boolean {
    /**
     * Evaluated on each call; no result is cached in this adapter.
     */
    override fun invoke(): Boolean = container.recentApiSucceededWithinN2Window()
}
