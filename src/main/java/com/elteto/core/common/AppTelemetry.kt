package com.elteto.core.common

/**
 * Injectable telemetry sink. Until a sink is installed, every `track` call
 * is a silent no-op.
 */
object AppTelemetry {
    fun interface Sink {
        fun track(event: String, properties: Map<String, Any>)
    }

    @Volatile
    private var sink: Sink? = null

    /**
     * Replaces any earlier sink; later track calls go only to this one.
     */
    fun install(sink: Sink) {
        this.sink = sink
    }

    /**
     * With no sink installed this does nothing. Any Throwable the sink throws is swallowed here.
     */
    fun track(event: String, properties: Map<String, Any> = emptyMap()) {
        try {
            sink?.track(event, properties)
        } catch (e: Throwable) {
            // Sink failures never reach callers.
        }
    }
}
