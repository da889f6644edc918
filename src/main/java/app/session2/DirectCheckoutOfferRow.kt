/*
 * Holds one checkout option for a plan, with its label and its selection and purchase flags.
 */
package app.session2

import app.model.DirectCheckoutOption

data class DirectCheckoutOfferRow(
    val planId: String,
    val option: DirectCheckoutOption,
    val label: String,
    val selected: Boolean,
    val purchasable: Boolean,
)
