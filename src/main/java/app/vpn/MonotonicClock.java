/*
 * Update function that yields the larger of previous plus one and the current
 * elapsedRealtimeNanos, so successive results strictly increase.
 */
package app.vpn;

import android.os.SystemClock;

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongUnaryOperator;

public final class MonotonicClock implements LongUnaryOperator {
    @Override
    public final long applyAsLong(long previous) {
        AtomicLong atomicLong = EltetoVpnService.generationCounter;
        // E.g. previous 500 with the clock at 480 gives 501.
        return Math.max(previous + 1, SystemClock.elapsedRealtimeNanos());
    }
}
