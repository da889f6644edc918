/*
 * Fills a table at class load, indexed by ConnectFailure ordinal position: slot 0 receives 1, slot
 * 1 receives 2, slot 7 receives 3 and slot 2 receives 4, and every other slot stays 0. Each store
 * is wrapped so that a NoSuchFieldError from the enum access drops only that entry. Because each
 * store writes a different slot, their order does not affect the result.
 */
package app.session2;

public abstract class TrafficExceededSwitchMap {
    public static final int[] $SwitchMap$e6$Z5;

    // Ordinals are written as fixed indices.
    static {
        ConnectFailure trafficExceeded;
        int[] iArr;
        ConnectFailure trafficExceeded_1;
        ConnectFailure trafficExceeded_2;
        iArr = new int[ConnectFailure.values().length];
        try {
            trafficExceeded = ConnectFailure.TrafficExceeded;
            iArr[0] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            trafficExceeded_1 = ConnectFailure.TrafficExceeded;
            iArr[1] = 2;
        } catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            trafficExceeded_2 = ConnectFailure.TrafficExceeded;
            iArr[7] = 3;
        } catch (NoSuchFieldError noSuchFieldError3) {
        }
        try {
            trafficExceeded = ConnectFailure.TrafficExceeded;
            iArr[2] = 4;
        } catch (NoSuchFieldError noSuchFieldError4) {
        }
        $SwitchMap$e6$Z5 = iArr;
    }
}
