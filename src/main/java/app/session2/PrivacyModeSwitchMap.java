/*
 * Builds a table once at class load, indexed by PrivacyMode ordinal position: slots 0, 1 and 2
 * receive 1, 2 and 3, and any further slots stay 0. Each store sits in its own try, so a
 * NoSuchFieldError from the enum access skips only that entry.
 */
package app.session2;

import app.privacy.PrivacyMode;

public abstract class PrivacyModeSwitchMap {
    public static final int[] $SwitchMap$q6$b_2;

    // Ordinals are written as fixed indices.
    static {
        PrivacyMode privacy;
        int[] iArr;
        PrivacyMode privacy_2;
        PrivacyMode privacy_3;
        iArr = new int[PrivacyMode.values().length];
        try {
            privacy = PrivacyMode.PRIVACY;
            iArr[0] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            privacy_2 = PrivacyMode.PRIVACY;
            iArr[1] = 2;
        } catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            privacy_3 = PrivacyMode.PRIVACY;
            iArr[2] = 3;
        } catch (NoSuchFieldError noSuchFieldError3) {
        }
        $SwitchMap$q6$b_2 = iArr;
    }
}
