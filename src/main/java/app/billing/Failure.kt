/*
 * Holds a failure's optional code, status code and snapshot, plus the required cause.
 */
package app.billing

import app.model.BoostSnapshot

data class Failure(
    val code: String?,
    val statusCode: Int?,
    val snapshot: BoostSnapshot?,
    val cause: Throwable,
) : FlowCollectionBody
