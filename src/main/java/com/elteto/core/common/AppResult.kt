/*
 * Represents an outcome as either a Success holding a value or a Failure holding a Throwable.
 */
package com.elteto.core.common

sealed interface AppResult<out T> {
    data class Success<T>(val value: T) : AppResult<T>

    data class Failure(val throwable: Throwable) : AppResult<Nothing>
}
