/*
 * Shows a ServerEntry with a modifier through one of two SpeedTestScreenKt composables, chosen by
 * backgroundBrush: 0 calls showMetricItem and any other value calls showMetricCard. The first
 * invoke argument is the composer and the second is unused, and both calls pass u0.d_2.Z(1).
 */
package app.session2;

import app.main.SpeedTestScreenKt;

public final class OwnerActionLambda implements J6.d_2 {

    public final int backgroundBrush;
    public final ServerEntry service;
    public final G0.o_2 modifier;

    public OwnerActionLambda(ServerEntry service, G0.o_2 modifier, int changed, int backgroundBrush) {
        this.backgroundBrush = backgroundBrush;
        this.service = service;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int backgroundBrush = this.backgroundBrush;
        u0.o_2 composer = (u0.o_2) obj;
        switch (backgroundBrush) {
            case 0: {
                int i4 = u0.d_2.Z(1);
                SpeedTestScreenKt.showMetricItem(this.service, this.modifier, composer, i4);
                return v6.D_2.a;
            }
            default: {
                int i3 = u0.d_2.Z(1);
                SpeedTestScreenKt.showMetricCard(this.service, this.modifier, composer, i3);
                return v6.D_2.a;
            }
        }
    }
}
