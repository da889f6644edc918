/*
 * Holds the display data for one server row. The click handler reads isSelectable and lockReason
 * to decide whether a tap selects the server or only records the row in selectedState.
 */
package app.servers

data class ServerItemUiModel(
    val id: String,
    val name: String,
    val country: String,
    val city: String,
    val secondaryLabel: String,
    val locationLabel: String,
    val stateLabel: String,
    val protocolLabel: String,
    val qualityLabel: String?,
    val latencyMs: Int?,
    val tier: Int,
    val sectionKey: String,
    val sectionTitle: String,
    val reliabilityTitle: String?,
    val reliabilityMessage: String?,
    val isShared: Boolean,
    val canFavorite: Boolean,
    val isSelected: Boolean,
    val isSelectable: Boolean,
    val isFavorite: Boolean,
    val lockReason: String?,
    val requiresUpgrade: Boolean,
    val fairUseLocked: Boolean,
    val searchTerms: List<String>,
)
