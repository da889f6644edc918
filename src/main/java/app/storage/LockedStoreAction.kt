/*
 * Packs three store operations into one Function0 chosen by kind, with target, expected and
 * timestamp read differently per kind. Kind 0 sets a recovery record's lease expiry when its
 * leaseId equals expected. Kind 1 deletes the recovery file only if leaseId and
 * connectionGeneration both match, and returns whether it deleted. Any other kind adds an
 * observation to a JsonFileStore list unless its eventId is already there.
 */
package app.storage

import app.model.BoostRecoveryRecord

internal class LockedStoreAction(
    private val kind: Int,
    private val target: Any,
    private val expected: Any,
    private val timestamp: Long
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                (target as BoostFileStore).readJsonFile(target.recoveryFile, BoostRecoveryRecord.serializer())?.let { rec ->
                    if (rec.leaseId == expected) target.writeRecovery(rec.withLeaseExpiresAt(timestamp))
                }
                Unit
            }

            1 -> {
                target as BoostFileStore
                val rec = target.readJsonFile(target.recoveryFile, BoostRecoveryRecord.serializer())
                rec != null && rec.leaseId == expected && rec.connectionGeneration == timestamp && target.recoveryFile.delete()
            }

            else -> {
                target as JsonFileStore
                expected as IndependentNodeObservation
                val pruned = target.pruneStale(timestamp)
                if (pruned.any { it.eventId == expected.eventId }) {
                    Unit
                } else {
                    // Keeps the newest 20: with 20 pruned entries, the oldest is dropped.
                    val updated = (pruned + expected).takeLast(20)
                    DiagnosticLogs.writeFile(
                        target.file,
                        target.json.encodeToString(target.listSerializer, updated)
                    )
                }
            }
        }
    }
}
