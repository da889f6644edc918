/*
 * Builds a boost prompt request from a value derived from the prefix and posts it through the
 * owner's API service.
 */
package app.billing

import app.network.dto.BoostPromptRequestDto

internal class ReportSender(
    private val owner: BoostManager,
    private val prefix: String,
) {
    suspend fun send(): Pair<Unit, Nothing?> {
        val payload = BoostPromptRequestDto(prompt = R6.m_2.X(32, prefix), null)
        owner.apiService.postBoostPrompts(payload)
        return Pair(Unit, null)
    }
}
