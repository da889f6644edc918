/*
 * Renders AccountComposables.StatusLabel from a captured count label, two long values named dark
 * and dim, and a modifier, when called with a Composer and a non-null Integer.
 */
package app.session2;

import G0.Modifier;
import J6.Function2;
import u0.Composer;
import u0.d_2;
import v6.Unit;

public final class StatusInvoker implements Function2 {

    public final String countLabel;
    public final long dark;
    public final long dim;
    public final Modifier modifier;
    public final int changedFlags1;
    public final int changedFlags2;

    public StatusInvoker(String countLabel, long dark, long dim, Modifier modifier, int changedFlags1, int changedFlags2) {
        this.countLabel = countLabel;
        this.dark = dark;
        this.dim = dim;
        this.modifier = modifier;
        this.changedFlags1 = changedFlags1;
        this.changedFlags2 = changedFlags2;
    }

    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only the first flag word gets bit 0 forced on before d_2.Z, e.g. 4 becomes 5;
        // changedFlags2 is passed through unchanged.
        int updatedFlags = d_2.Z(this.changedFlags1 | 1);
        int defaultFlags = this.changedFlags2;
        AccountComposables.StatusLabel(this.countLabel, this.dark, this.dim, this.modifier, composer, updatedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
