package app.billing

import android.view.MotionEvent

import com.google.android.gms.internal.ads.zn

import app.ads.AdSlot
import app.cache.AdCache
import app.dispatch.Consumed
import app.dispatch.NotConsumed
import app.overlay.TouchGateView
import app.touch.TouchInterceptor

import okhttp3.Call

import java.util.concurrent.atomic.AtomicBoolean

/** Marks the request as cancelled and cancels the call once the job completes. */
internal fun cancelCallOnCompletion(cancelled: AtomicBoolean, call: Call): (Throwable?) -> Unit = {
    cancelled.set(true)
    call.cancel()
}

/** Clears the slot and drops the ad from the cache once the job completes. */
internal fun releaseAdOnCompletion(slot: AdSlot, ad: zn): (Throwable?) -> Unit = {
    slot.clear()
    AdCache.loadedAds.remove(ad)
}

/**
 * Passes a touch event through the remaining interceptors, then to the gate's target view.
 */
internal class TouchDispatchFunction(
    private val gate: TouchGateView,
    private val preFilters: Iterator<TouchInterceptor>,
) : (MotionEvent) -> Any {
    /**
     * Each call takes one interceptor from the shared iterator, so an instance serves a single
     * pass through the chain.
     */
    override fun invoke(event: MotionEvent): Any {
        if (preFilters.hasNext()) {
            // The interceptor receives this function as its continuation, and calling it moves on
            // to the next interceptor.
            return preFilters.next().intercept(event, this)
        }

        // Reached only after every interceptor has been used.
        val handled = gate.targetView.dispatchTouchEvent(event)
        return if (handled) Consumed else NotConsumed
    }
}
