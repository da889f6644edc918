package app.session2

/** Writes an entry to the owner's status while [myGeneration] is still the owner's generation. */
internal class StampedUpdate(
    private val owner: ForegroundMonitor,
    private val myGeneration: Long,
    private val mode: Int,
) : (QuotaEntry) -> Unit {
    override fun invoke(entry: QuotaEntry) {
        when (mode) {
            0 -> { // writes a copy of the entry, or null when it carries no prefs
                // A write from an older generation is dropped.
                if (owner.generation.get() == myGeneration) {
                    // An entry without prefs clears statusEntry to null instead of keeping the
                    // previous value.
                    owner.statusEntry = entry.prefs?.let { prefs ->
                        QuotaEntry(
                            key = entry.key,
                            fetchedAt = entry.fetchedAt,
                            expiresAt = entry.expiresAt,
                            prefs = prefs,
                        )
                    }
                }
            }
            else -> { // writes the entry as is
                // Same generation check as mode 0.
                if (owner.generation.get() == myGeneration) owner.statusEntry = entry
            }
        }
    }
}
