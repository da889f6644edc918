/*
 * Wraps the promo endpoints of the API service, running each call on the IO dispatcher. Redemption
 * normalizes the code, rejects an empty result, and turns both request and mapping failures into
 * the exception built by toPromoRedeemException.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.PromoRedeemResult
import com.elteto.core.model.PromoStatus
import com.elteto.core.model.normalizePromoCode
import com.elteto.core.network.PromoRedeemRequestDto
import com.elteto.core.network.PromoSummaryConsumeRequestDto
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toDomain
import kotlinx.coroutines.withContext

class DefaultPromoRepository(
	private val apiService: EltetoApiService,
	private val dispatchers: AppDispatchers = AppDispatchers(),
) : PromoRepository {
	override suspend fun fetchStatus(): PromoStatus {
	return withContext(dispatchers.io) {
	    apiService.getPromoStatus().toDomain()
	}
}

override suspend fun redeemCode(code: String): PromoRedeemResult {
	return withContext(dispatchers.io) {
	    val normalizedCode = normalizePromoCode(code)
	    // This check sits outside runCatching, so an empty code surfaces as
	    // IllegalArgumentException rather than as a promo redeem exception.
	    require(normalizedCode.isNotEmpty()) { "Promo code must not be blank." }
	    val response = runCatching { apiService.redeemPromo(PromoRedeemRequestDto(code = normalizedCode)) }
	        .getOrElse { error -> throw error.toPromoRedeemException() }
	    runCatching { response.toDomain() }
	        .getOrElse { error -> throw error.toPromoRedeemException() }
	}
}

override suspend fun consumePendingSummary(id: String) {
	withContext(dispatchers.io) {
	    // Trims the id, so " abc " is sent as "abc"; an empty or whitespace-only id returns
	    // without any network call.
	    val summaryId = id.trim().takeIf(String::isNotEmpty) ?: return@withContext
	    apiService.consumePromoSummary(PromoSummaryConsumeRequestDto(summaryId = summaryId))
	}
}
}
