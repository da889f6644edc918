/*
 * Result of a boost call. A failure carries an optional error code and status code plus its cause,
 * and either outcome may include a snapshot.
 */
package com.elteto.core.data

import com.elteto.core.model.BoostSnapshot

sealed interface BoostResult<out T> {
    data class Success<T>(val value: T, val snapshot: BoostSnapshot?) : BoostResult<T>

    data class Failure(
        val code: String?,
        val statusCode: Int?,
        val snapshot: BoostSnapshot?,
        val cause: Throwable,
    ) : BoostResult<Nothing>
}
