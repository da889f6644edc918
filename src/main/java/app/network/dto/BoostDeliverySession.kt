/*
 * Immutable data holder whose only value is one RequestSessionSnapshot.
 */
package app.network.dto

data class BoostDeliverySession(

    val snapshot: RequestSessionSnapshot,

)
