/*
 * Declares a private suspending function that returns Unit and does nothing.
 */
package com.elteto.app

private suspend fun pendingNoOp() = Unit
