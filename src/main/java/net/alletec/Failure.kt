/*
 * Wraps a caught throwable as an implementation of Outcome.
 */
package net.alletec

data class Failure(val throwable: Throwable) : Outcome
