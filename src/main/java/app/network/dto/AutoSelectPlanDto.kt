package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Every field is nullable with a null default, so a plan missing any key still decodes.
 */
@Serializable
data class AutoSelectPlanDto(
    val schemaVersion: Int? = null,
    val pool: String? = null,
    val totalBudgetMillis: Long? = null,
    val softNoticeMillis: Long? = null,
    val perAttemptTimeoutMillis: Long? = null,
    val minRemainingToStartMillis: Long? = null,
    val parallelProbe: AutoSelectParallelProbeDto? = null,
    val candidates: List<AutoSelectCandidateDto>? = null,
) {
    companion object {
        /**
         * Slot 7 is candidates' list serializer, which AutoSelectPlanDtoSerializer reads (and makes
         * nullable in its childSerializers, so no slot is null). Slots 0-6 hold the other fields'
         * own serializers, in constructor order.
         */
        val serializers: Array<KSerializer<*>> = arrayOf(Int.serializer(), String.serializer(), Long.serializer(),
            Long.serializer(), Long.serializer(), Long.serializer(), AutoSelectParallelProbeDtoSerializer,
            ListSerializer(AutoSelectCandidateDtoSerializer))
    }
}
