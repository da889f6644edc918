/*
 * Builds a table at class load that maps each VpnStatus ordinal to a 1-based switch case number,
 * and publishes it through a single field.
 */
package app.session2;

public abstract class StateOrdinalMaps {
    public static final int[] $SwitchMap$app$session2$VpnStatus;

    static {
        // Ordinals 5, 6 and 7 become cases 1 to 3, and ordinals 1 to 4 become cases 4 to 7.
        // Ordinal 0 stays 0, meaning no case. VpnStatus needs at least eight constants, since only
        // NoSuchFieldError is caught.
        int[] iArr = new int[VpnStatus.values().length];
        try {
            iArr[5] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            VpnStatus vpnStatus = VpnStatus.IDLE;
            iArr[6] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            VpnStatus vpnStatus = VpnStatus.IDLE;
            iArr[7] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            VpnStatus vpnStatus = VpnStatus.IDLE;
            iArr[1] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            VpnStatus vpnStatus = VpnStatus.IDLE;
            iArr[2] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            VpnStatus vpnStatus = VpnStatus.IDLE;
            iArr[3] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            VpnStatus vpnStatus = VpnStatus.IDLE;
            iArr[4] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        // By the same pattern, AuthRequirement ordinals 2, 3 and 4 map to cases 1, 2 and 3.
        int[] iArr2 = new int[AuthRequirement.values().length];
        try {
            iArr2[2] = 1;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            AuthRequirement authRequirement = AuthRequirement.AUTHENTICATION_REQUIRED;
            iArr2[3] = 2;
        } catch (NoSuchFieldError unused9) {
        }
        try {
            AuthRequirement authRequirement = AuthRequirement.AUTHENTICATION_REQUIRED;
            iArr2[4] = 3;
        } catch (NoSuchFieldError unused10) {
        }
        $SwitchMap$app$session2$VpnStatus = iArr;
    }
}
