package app.session2

/** Stores the received entry on [target]: index 0 sets the status entry, any other index the growth entry. */
class FieldAssigner(
    private val target: ForegroundMonitor,
    private val index: Int
) : (QuotaEntry) -> Unit {
    override fun invoke(entry: QuotaEntry) {
        // Any index other than 0, including negative ones, sets the growth entry.
        if (index == 0) {
            target.statusEntry = entry
        } else {
            target.growthEntry = entry
        }
    }
}
