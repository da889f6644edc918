/*
 * Fills and publishes its table once, when the class is first initialized.
 */
package app.session2;

import app.tunnel.TunnelPhase;

// Ordinal-to-case table for switches over TunnelPhase.
public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$app$tunnel$TunnelPhase;

    static {
        // Ordinals 2, 3, 4, 6 and 5 map to cases 1 to 5, so ordinal 6 gives case 4 and ordinal 5
        // gives case 5, while ordinals 0 and 1 stay 0. Index 6 requires at least seven phases.
        int[] phaseMap = new int[TunnelPhase.values().length];
        try {
            TunnelPhase.Companion companion = TunnelPhase.Companion;
            phaseMap[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TunnelPhase.Companion companion = TunnelPhase.Companion;
            phaseMap[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TunnelPhase.Companion companion = TunnelPhase.Companion;
            phaseMap[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TunnelPhase.Companion companion = TunnelPhase.Companion;
            phaseMap[6] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            TunnelPhase.Companion companion = TunnelPhase.Companion;
            phaseMap[5] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$tunnel$TunnelPhase = phaseMap;
    }
}
