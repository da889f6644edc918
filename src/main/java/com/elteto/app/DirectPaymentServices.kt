/*
 * Groups a checkout repository and a checkout coordinator so they can be passed around together.
 */
package com.elteto.app

import com.elteto.core.data.DirectCheckoutRepository

internal class DirectPaymentServices(
    val checkoutRepository: DirectCheckoutRepository,
    val checkoutCoordinator: DirectCheckoutCoordinator
)
