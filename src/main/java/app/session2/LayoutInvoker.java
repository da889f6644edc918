/*
 * Renders AccountComposables.ColoredIcon from a captured icon, two long values and two flag ints
 * when called with a Composer and a non-null Integer.
 */
package app.session2;

import J6.Function2;
import T0.f_2;
import u0.Composer;
import u0.d_2;
import v6.Unit;

public final class LayoutInvoker implements Function2 {

    public final f_2 icon;
    public final long first;
    public final long second;
    public final int changedFlags;
    public final int defaultFlags;

    public LayoutInvoker(f_2 icon, long first, long second, int changedFlags, int defaultFlags) {
        this.icon = icon;
        this.first = first;
        this.second = second;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Bit 0 is forced on before d_2.Z, e.g. stored flags 6 become 7, while defaultFlags is
        // passed through unchanged.
        int updatedFlags = d_2.Z(this.changedFlags | 1);
        int defaults = this.defaultFlags;
        AccountComposables.ColoredIcon(this.icon, this.first, this.second, composer, updatedFlags, defaults);
        return Unit.INSTANCE;
    }
}
