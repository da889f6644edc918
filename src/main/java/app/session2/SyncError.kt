package app.session2

data class SyncError @JvmOverloads constructor(
    val message: String,
    val canRetry: Boolean = false,
) : SyncStatus {
    /**
     * Overridden so logs show Error(...) instead of the default data-class name.
     */
    override fun toString(): String = "Error(message=$message, canRetry=$canRetry)"
}
