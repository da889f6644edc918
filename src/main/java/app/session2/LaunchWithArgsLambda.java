/*
 * Captures a title, a subtitle, a T0.f_2 source and a timeout, so that a later two-argument invoke
 * can call SpeedTestScreenKt.showMetricTile with them. It uses the first argument as the composer
 * and u0.d_2.Z(1) as the last argument; the second argument is ignored.
 */
package app.session2;

import app.main.SpeedTestScreenKt;

public final class LaunchWithArgsLambda implements J6.d_2 {

    public final String title;
    public final String subtitle;
    public final T0.f_2 source;
    public final long timeoutMillis;

    public LaunchWithArgsLambda(String title, String subtitle, T0.f_2 source, long timeoutMillis, int changed) {
        this.title = title;
        this.subtitle = subtitle;
        this.source = source;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        u0.o_2 composer = (u0.o_2) obj;
        int i2 = u0.d_2.Z(1);
        SpeedTestScreenKt.showMetricTile(title, subtitle, source, timeoutMillis, composer, i2);
        return v6.D_2.a;
    }
}
