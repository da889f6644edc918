/*
 * Plan record with checkout options, features, a preselected flag, a nullable duration and
 * nullable name and description maps.
 */
package app.model

data class DirectCheckoutPlan(val id: String, val name: String, val durationDays: Int?, val options: ArrayList<CheckoutOption>, val description: String, val nameI18n: Map<String, String>?, val descriptionI18n: Map<String, String>?, val features: List<String>, val preselected: Boolean)
