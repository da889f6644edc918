/*
 * Holds one catalog plan as an immutable data class, with per-store product ids and optional maps
 * of localized names and descriptions.
 */
package com.elteto.core.model

/**
 * Only id and name are required: description defaults to an empty string, features to an empty
 * list, preselected to false, and every other field to null.
 */
data class CatalogPlan(
    val id: String,
    val name: String,
    val product: String? = null,
    val appleProductId: String? = null,
    val googleProductId: String? = null,
    val billingPeriod: String? = null,
    val preselected: Boolean = false,
    val description: String = "",
    val nameI18n: Map<String, String>? = null,
    val descriptionI18n: Map<String, String>? = null,
    val features: List<String> = emptyList()
)
