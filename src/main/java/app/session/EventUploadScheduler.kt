/*
 * Runs one background task per process: start claims the shared running flag, submits the task and
 * shuts the executor to new work, while stop releases the flag only for the instance that claimed
 * it.
 */
package app.session

import app.config.SdkConfig
import app.integration.Integration
import app.integration.SdkClient
import app.update.executeSafely
import app.vpn.control.TaskRunnable
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal class EventUploadScheduler(
    val config: SdkConfig,
    val eventsQueue: EventQueue,
    val executor: ScheduledExecutorService
) : Integration {

    companion object {
        // Shared by all instances so only one scheduler runs at a time.
        val running = AtomicBoolean(false)
    }

    var active = false

    @Synchronized
    override fun start(client: SdkClient) {
        // A losing instance still shuts down its executor and stays inactive, so its stop never
        // clears the winner's flag.
        if (!running.compareAndSet(false, true)) {
            executor.shutdown()
            return
        }
        active = true
        executeSafely(TaskRunnable(24, this), executor)
        executor.shutdown()
    }

    @Synchronized
    override fun stop() {
        if (!active) return
        active = false
        running.set(false)
    }

    fun onEventParseError(events: EventIterator, error: Throwable) {
        config.logger.log("Event failed to parse: $error.")
        events.remove()
    }
}
