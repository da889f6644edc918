/*
 * One list section: its key, its titles and its server rows.
 */
package app.servers

data class ServerSectionUiModel(
    val key: String,
    val title: String,
    val reliabilityTitle: String?,
    val reliabilityMessage: String?,
    val servers: List<ServerItemUiModel>,
)
