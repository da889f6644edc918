/*
 * Carries an action's optional label, URL and deeplink; any absent key decodes to null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageActionDto(
    @SerialName("label") val label: String? = null,
    @SerialName("url") val url: String? = null,
    @SerialName("deeplink") val deeplink: String? = null
)
