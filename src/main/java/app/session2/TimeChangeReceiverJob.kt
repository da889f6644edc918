/*
 * Registers a broadcast receiver for system time and time-zone changes that feeds the producer
 * scope. The job then suspends until that producer closes.
 */
package app.session2

import android.content.Context
import adapters.DeferredAction
import app.receivers.DispatchReceiver
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun TimeChangeReceiverJob(
    flowItem: ProducerScope<*>,
    context: Context
) {
    val filter = DispatchReceiver(7, flowItem)
    val intentFilter = android.content.IntentFilter().apply {
        addAction(android.content.Intent.ACTION_TIME_CHANGED)
        addAction(android.content.Intent.ACTION_TIMEZONE_CHANGED)
    }
    // The receiver is registered on the application context, not on the caller's context.
    context.applicationContext.registerReceiver(filter, intentFilter)
    // awaitClose suspends until the channel closes and then runs the DeferredAction, built with
    // the same context and receiver.
    flowItem.awaitClose(DeferredAction(flowItem, context, filter, 11))
}
