/*
 * Builds lookup tables at class load that turn enum ordinals into small case numbers for switch
 * statements. Each table has one slot per constant of its enum. A slot holds a 1-based case
 * number, or stays 0 when that constant has no case.
 */
package app.session2;

import app.model.ModelCategory;
import app.model.ModelEntry;
import app.model.ModelStatus;

public abstract class EnumOrdinalMaps {
    /**
     * Destination ordinal 3 maps to case 1 and every other ordinal maps to 0, so a switch over
     * this table has one explicit case.
     */
    public static final int[] $SwitchMap$app$session2$Destination;

    static {
        int[] iArr = new int[Destination.values().length];
        // Each assignment sits in its own try, so a NoSuchFieldError leaves only that slot at 0
        // instead of stopping class initialization.
        try {
            iArr[3] = 1;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$app$session2$Destination = iArr;
        // IpAction ordinals 0 and 1 map to cases 1 and 2.
        int[] iArr2 = new int[IpAction.values().length];
        try {
            iArr2[0] = 1;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            IpAction ipAction = IpAction.REPLACE_IP;
            iArr2[1] = 2;
        } catch (NoSuchFieldError unused3) {
        }
        // ModelCategory slots are filled out of ordinal order. Ordinal 1 is case 1, ordinals 3 and
        // 4 are cases 2 and 3, ordinal 2 is case 4, ordinals 5 to 9 are cases 5 to 9, ordinal 0 is
        // case 10 and ordinal 10 is case 11. The enum needs at least eleven constants, because
        // only NoSuchFieldError is caught and an out-of-range index would escape.
        int[] iArr3 = new int[ModelCategory.values().length];
        try {
            iArr3[1] = 1;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[3] = 2;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[4] = 3;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[2] = 4;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[5] = 5;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[6] = 6;
        } catch (NoSuchFieldError unused9) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[7] = 7;
        } catch (NoSuchFieldError unused10) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[8] = 8;
        } catch (NoSuchFieldError unused11) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[9] = 9;
        } catch (NoSuchFieldError unused12) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[0] = 10;
        } catch (NoSuchFieldError unused13) {
        }
        try {
            ModelEntry modelEntry = ModelCategory.defaultEntry;
            iArr3[10] = 11;
        } catch (NoSuchFieldError unused14) {
        }
        // ModelStatus ordinals 0 and 1 map to cases 1 and 2.
        int[] iArr4 = new int[ModelStatus.values().length];
        try {
            iArr4[0] = 1;
        } catch (NoSuchFieldError unused15) {
        }
        try {
            ModelEntry modelEntry = ModelStatus.defaultEntry;
            iArr4[1] = 2;
        } catch (NoSuchFieldError unused16) {
        }
    }
}
