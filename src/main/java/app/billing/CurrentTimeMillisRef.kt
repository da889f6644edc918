package app.billing

/** Function reference to [System.currentTimeMillis]. */
object CurrentTimeMillisRef : () -> Long {
    /**
     * Reads the wall clock on every call and never caches the value.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
