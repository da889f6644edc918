/*
 * Groups a keyed, titled list of server rows, with optional reliability title and message.
 */
package com.elteto.feature.servers

data class ServerSectionUiModel(
    val key: String,
    val title: String,
    val reliabilityTitle: String? = null,
    val reliabilityMessage: String? = null,
    val servers: List<ServerItemUiModel>
)
