/*
 * Calls SpeedTestScreenKt.showSpeedGauge with the captured factor, timeout and value, the composer
 * taken from the first invoke argument, and u0.d_2.Z(1). The second invoke argument is not read.
 */
package app.session2;

import app.main.SpeedTestScreenKt;

public final class ParamsLambda implements J6.d_2 {

    public final float factor;
    public final long timeoutMillis;
    public final double value;

    public ParamsLambda(float factor, long timeoutMillis, double value, int timestamp) {
        this.factor = factor;
        this.timeoutMillis = timeoutMillis;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        u0.o_2 composer = (u0.o_2) obj;
        int i3 = u0.d_2.Z(1);
        long timeoutMillis = this.timeoutMillis;
        double value = this.value;
        SpeedTestScreenKt.showSpeedGauge(factor, timeoutMillis, value, composer, i3);
        return v6.D_2.a;
    }
}
