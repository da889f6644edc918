package com.elteto.app

/**
 * Runtime guard for one auto-switch session: at most [maxSwitches] hops (by default
 * [MAX_SWITCHES]). The first server counts against the attempted set but never against the
 * switch budget.
 */
internal class AutoSwitchSession(
    val firstServerId: String,
    private val maxSwitches: Int = MAX_SWITCHES,
) {
    private var switches: Int = 0
    /**
     * The set starts with the first server, so attemptedCount starts at 1 while switches starts at
     * 0.
     */
    private val attempted = linkedSetOf(firstServerId)

    val canSwitch: Boolean get() = switches < maxSwitches
    val attemptedCount: Int get() = attempted.size
    val attemptedServerIds: Set<String> get() = attempted.toSet()

    fun recordSwitch(serverId: String) {
        // Every call counts, even a repeated server id that the set ignores; canSwitch is not
        // checked here.
        switches += 1
        attempted += serverId
    }

    companion object {
        const val MAX_SWITCHES = 2
    }
}
