/*
 * Scanner screen state; by default it is not preparing and has no title or message.
 */
package com.elteto.app

data class PromoScannerUiState(
    val isPreparing: Boolean = false,
    val title: String? = null,
    val message: String? = null
)
