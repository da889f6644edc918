package app.session2

/** Reactivation event record with category-only fields. */
internal data class ReactivationEvent(
    val name: ClaimEvent,
    val entrySource: EntrySource?,
    val stage: ClaimStatus?,
    val resultCategory: RetryPolicy? = null,
    val errorCategory: ErrorReason? = null,
    val restoredContext: Boolean? = null,
)
