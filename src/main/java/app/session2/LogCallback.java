/*
 * Deferred composable call that renders two strings and a long, chosen by $r8$classId. Id 0 calls
 * ReferralScreensKt.StatRow, and any other id calls SpeedTestScreenKt.showMessageCard. Both
 * receive $tag, $window and $value in that order with updateChangedFlags(1).
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.main.ReferralScreensKt;
import app.main.SpeedTestScreenKt;

public final class LogCallback implements Function2 {
    public final int $r8$classId;
    public final String $tag;
    public final String $window;
    public final long $value;

    /**
     * The first int is not stored, and i2 becomes the selector. The long comes before the strings
     * here but after them in the calls.
     */
    public LogCallback(int i, int i2, long j, String str, String str2) {
        this.$r8$classId = i2;
        this.$tag = str;
        this.$window = str2;
        this.$value = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.$r8$classId;
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        switch (i) {
            case 0:
                String str = this.$tag;
                String str2 = this.$window;
                long j = this.$value;
                ReferralScreensKt.StatRow(str, str2, j, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                String str3 = this.$tag;
                String str4 = this.$window;
                long j2 = this.$value;
                SpeedTestScreenKt.showMessageCard(str3, str4, j2, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
