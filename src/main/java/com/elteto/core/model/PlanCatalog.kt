/*
 * Keeps plans with no product or a case-insensitively matching product.
 */
package com.elteto.core.model

fun List<CatalogPlan>.forProduct(product: String): List<CatalogPlan> {
    return filter { plan ->
        plan.product.isNullOrBlank() || plan.product!!.equals(product, ignoreCase = true)
    }
}
