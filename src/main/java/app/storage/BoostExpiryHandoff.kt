/*
 * A serializable pair of a source key and a BoostExpiryDeliveryState, stored under a fixed serial
 * name.
 */
package app.storage

import app.model.BoostExpiryDeliveryState
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.lumora.core.storage.BoostExpiryHandoff")
data class BoostExpiryHandoff(
    val sourceKey: String,
    val state: BoostExpiryDeliveryState,
)
