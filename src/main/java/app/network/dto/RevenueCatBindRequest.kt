/*
 * Request body with one required string field, serialized under the name revenuecat_app_user_id.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RevenueCatBindRequest(
    @SerialName("revenuecat_app_user_id") val revenueCatAppUserId: String,
)
