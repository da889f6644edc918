/*
 * Contract for reading promo status, redeeming a code, and consuming a pending summary by its id.
 */
package com.elteto.core.data

import com.elteto.core.model.PromoRedeemResult
import com.elteto.core.model.PromoStatus

interface PromoRepository {
    suspend fun fetchStatus(): PromoStatus
    suspend fun redeemCode(code: String): PromoRedeemResult
    suspend fun consumePendingSummary(id: String)
}
