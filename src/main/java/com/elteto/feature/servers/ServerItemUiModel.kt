/*
 * Holds the display-ready state of one server row as an immutable value, and the generated equals
 * lets a changed row compare unequal to the old one.
 */
package com.elteto.feature.servers

/**
 * Defaults may only use parameters declared above them, so secondaryLabel copies city and
 * sectionKey and sectionTitle copy country; a row built without them is grouped under its country.
 */
data class ServerItemUiModel(
    val id: String,
    val name: String,
    val country: String,
    val city: String,
    val secondaryLabel: String = city,
    val locationLabel: String,
    val stateLabel: String,
    val protocolLabel: String,
    val qualityLabel: String?,
    val latencyMs: Int?,
    val tier: Int,
    val sectionKey: String = country,
    val sectionTitle: String = country,
    val reliabilityTitle: String? = null,
    val reliabilityMessage: String? = null,
    val isShared: Boolean = false,
    val canFavorite: Boolean = true,
    val isSelected: Boolean,
    val isSelectable: Boolean,
    val isFavorite: Boolean,
    val lockReason: String?,
    val requiresUpgrade: Boolean = false,
    val fairUseLocked: Boolean = false,
    val searchTerms: List<String> = emptyList()
)
