package com.elteto.core.network

/** Supplies the current request session snapshot. */
fun interface RequestSessionSnapshotProvider {
    /**
     * Has a single abstract method, so a lambda can implement it.
     */
    fun currentSessionSnapshot(): RequestSessionSnapshot
}
