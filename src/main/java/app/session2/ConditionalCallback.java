/*
 * Deferred composable call to PaywallScreensKt.CryptoStatusBanner, using captured paywall state,
 * language, a J6.b_2 callback and a Function0. Both $r8$classId branches pass identical arguments
 * and updateChangedFlags(1), then return Unit.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.update.PaywallScreensKt;

public final class ConditionalCallback implements Function2 {
    public final int $r8$classId;
    public final Function0 f$0;
    public final CryptoPaywallState f$1;
    public final J6.b_2 f$2;
    public final Language f$3;

    /**
     * The fields are stored in a different order than the constructor receives them. The int i is
     * not kept, and i2 becomes the selector.
     */
    public ConditionalCallback(CryptoPaywallState cryptoPaywallState, Language language, J6.b_2 callback, Function0 function0, int i, int i2) {
        this.$r8$classId = i2;
        this.f$0 = function0;
        this.f$1 = cryptoPaywallState;
        this.f$2 = callback;
        this.f$3 = language;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Banner argument order: state, language, callback, then the Function0, which the
                // constructor received last but stored in f$0.
                PaywallScreensKt.CryptoStatusBanner(this.f$1, this.f$3, this.f$2, this.f$0, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                PaywallScreensKt.CryptoStatusBanner(this.f$1, this.f$3, this.f$2, this.f$0, composer2, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
