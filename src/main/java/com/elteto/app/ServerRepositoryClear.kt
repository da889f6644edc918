/*
 * Wraps the default server repository's clear operation as a suspend function value taking no
 * arguments.
 */
package com.elteto.app

import com.elteto.core.data.DefaultServerRepository

/** Clears cached server repository state. */
internal class ServerRepositoryClear(private val repository: DefaultServerRepository) :
    suspend () -> Unit {
    override suspend fun invoke() = repository.clear()
}
